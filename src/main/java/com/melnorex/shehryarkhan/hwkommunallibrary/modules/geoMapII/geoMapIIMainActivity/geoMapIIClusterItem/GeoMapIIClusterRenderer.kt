/*
 * Renders clustered map items as font-icon markers and shows a two-stage info window for a tapped
 * item, with its data loaded over HTTP. Each item snippet is split on "ÄÜ" into a pop-up URL, an
 * icon name and a colour. A click on a single item shows a loading window and requests the pop-up
 * JSON. A DispatchGroup notify block then loads the picture, starts the details request and
 * reopens the window, now filled from popUpItem. Clicking that window opens the details activity
 * or requests the details again. Network callbacks and UI code share popUpItem, popUpItemDetails,
 * detailsUrl and two flags.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.CornerRadiusImageView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.GeoMapIIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel.GeoMapIIMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel.GeoMapIIMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMarkerItemPopUpModel.GeoMapIIPopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails.GeoMapIISingleItemDetailsActivity

import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Serves as the renderer and as the cluster and item click listener for the same ClusterManager,
 * and as the map's info window click listener. The init block wires all of these, so constructing
 * the renderer is enough to attach them. The context is cast to Activity and AppCompatActivity in
 * several places, so it has to be an AppCompatActivity or those casts throw.
 */
class GeoMapIIClusterRenderer<T : ClusterItem>
    (val context: Context,
     private val googleMap: GoogleMap, private val clusterManager: ClusterManager<T>) :
    DefaultClusterRenderer<T>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<T>,
    ClusterManager.OnClusterItemClickListener<T>,
    GoogleMap.OnInfoWindowClickListener {

    /**
     * Details URL from the last pop-up response. onInfoWindowClick uses it to request the details
     * again when popUpItemDetails is still null. It stays empty until a pop-up response has been
     * parsed.
     */
    private var detailsUrl : String = ""

    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()

    /**
     * One client is shared by the pop-up and details requests. Its enqueue callbacks run on
     * OkHttp's background threads, not on the UI thread.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private  lateinit var clusterIconGenerator: IconGenerator
    /**
     * Inflated in assignViews and set as the icon generator's content; onInfoWindowClick reads its
     * context for a null check.
     */
    private var clusterItemView: View? = null
    private lateinit var layoutInflater: LayoutInflater
    private var googleMapIn: GoogleMap? = null

    /**
     * Holds the last downloaded pop-up picture. It is assigned in the notify block of
     * onClusterItemClick only when the image URL is non-empty, and getInfoWindow shows it only in
     * that same case.
     */
    lateinit var profileImageBitmap: Bitmap

    /**
     * False while a click's pop-up data is loading and true once a response has filled popUpItem.
     * getInfoWindow chooses between the loading layout and the full layout from it. Every item
     * click resets it.
     */
    private var refreshInfoWindowFlag: Boolean = false
    /**
     * Starts true and is set false only inside the notify block registered on
     * dispatchGroupItemSingle. onClusterClick zooms to a cluster only when it is false.
     */
    private var loadingInfoWindowViewFlag: Boolean = true
    /**
     * Pairs the enter in onClusterItemClick with a leave in the pop-up request's callbacks, and
     * carries the follow-up notify block.
     */
    private val dispatchGroup: DispatchGroup = DispatchGroup()
    /**
     * Same pairing for the details request made by fetchJsonItemDetails; onClusterClick registers
     * its notify block on this group.
     */
    private val dispatchGroupItemSingle: DispatchGroup = DispatchGroup()

    /**
     * Used only for the icon generator that the init block creates.
     */
    private val mContext: Context = context.applicationContext

    /**
     * Pop-up data of the last clicked item, replaced on each parsed pop-up response. getInfoWindow
     * and onInfoWindowClick read it, and getInfoWindow uses !! on it once refreshInfoWindowFlag is
     * true.
     */
    var popUpItem: GeoMapIIPopUpSingleItemEntity? = null
    /**
     * Details of the last clicked item. It is cleared on each item click and filled by the details
     * response. It decides whether an info window click opens the details activity or fetches
     * again.
     */
    private var popUpItemDetails: GeoMapIIItemsEntity? = null

    /**
     * connectReadout and connectTimeout are the image connection's read and connect timeouts in
     * milliseconds. textStringLimit is the text length at which getInfoWindow gives a text an
     * extra line. DEFAULT_ZOOM is passed to newLatLngBounds as padding in pixels, not as a zoom
     * level.
     */
    companion object {
        private const val connectReadout = 5000
        private const val connectTimeout = 7000
        private const val textStringLimit = 28
        private const val DEFAULT_ZOOM = 100
    }

    /**
     * Runs after the constructor parameters are stored, so assignViews can already use googleMap
     * and clusterManager. The generator and inflater assigned after it replace the ones set inside
     * assignViews.
     */
    init {
        assignViews()
        clusterIconGenerator = IconGenerator(mContext)
        layoutInflater = context.applicationContext!!.let { LayoutInflater.from(it) }
    }

    /**
     * Inflates the cluster marker view, configures the icon generator and registers this renderer
     * as the cluster, item and info window click listener. The map's info window adapter is the
     * cluster manager's marker manager, which hands item markers to the adapter set on
     * markerCollection. That is how GeoMapIICustomClusterItemInfoView gets used for item markers.
     */
    private fun assignViews() {
        googleMapIn = googleMap
        layoutInflater = LayoutInflater.from(context)
        clusterItemView = layoutInflater.inflate(R.layout.single_cluster_marker_view_circle, null)
        clusterIconGenerator = IconGenerator(context)

        clusterIconGenerator.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent))
        clusterIconGenerator.setContentView(clusterItemView)

        clusterManager.setOnClusterClickListener(this)
        clusterManager.setOnClusterItemClickListener(this)
        googleMapIn!!.setInfoWindowAdapter(clusterManager.markerManager)
        googleMapIn!!.setOnInfoWindowClickListener(this)

        clusterManager.markerCollection.setOnInfoWindowAdapter(GeoMapIICustomClusterItemInfoView())
    }

    /**
     * Returns false so the map's default marker click handling also runs. The info window appears
     * at once in its loading form, because refreshInfoWindowFlag is reset first. The notify block
     * shows it again once the data is ready.
     */
    override fun onClusterItemClick(cluster: T): Boolean {
        refreshInfoWindowFlag = false
        popUpItemDetails = null

        // Captured once so the callbacks and the notify block pass the same marker to the error
        // dialog and to fetchJsonItemDetails.
        val marker = this.getMarker(cluster)
        (context as Activity).runOnUiThread {
            getMarker(cluster).showInfoWindow()
        }
        println("onClusterItemClick")

        // This enter is matched by a leave in onFailure or onResponse, which leaves on success, on
        // an HTML page and on a parse error.
        dispatchGroup.enter()
        println("enter ")

        val clusterMarker = getMarker(cluster)
        val snippet = clusterMarker.snippet
        // For example, "urlÄÜhomeÄÜ#FF0000" becomes [url, home, #FF0000]. Surrounding spaces are
        // trimmed and empty parts are dropped, so a doubled separator does not shift the parts.
        val splitString = snippet.stringToWords()
        splitString.toString().let { Log.e("beforeClusterlistUrls", it) }

        var urls = ""
        // The first snippet part is the pop-up request URL. OkHttp's url() throws for a string
        // that is not a valid http or https URL.
        urls = splitString[0]

        val requestGEOMAPITableContentMarkerClick = Request.Builder()
            .url(urls)
            .build()

        client.newCall(requestGEOMAPITableContentMarkerClick)
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    println("failed")
                    dispatchGroup.leave()
                    showInternetErrorDialog(marker)
                }

                // A body starting with "<" is taken as an HTML error page and shows the server
                // error dialog; any other body is parsed by Gson into
                // GeoMapIIMarkerItemPopUpModel. Only a non-null parse result fills popUpItem, sets
                // the flag and stores detailsUrl. The flag is set before leave, so the notify
                // block sees it.
                override fun onResponse(call: Call, response: Response) {
                    val responseData = response.body?.string()
                    if (responseData != null){
                        val gson = GsonBuilder().create()
                        if (gson !=null){
                            try {
                                if (responseData.startsWith("<")){
                                    dispatchGroup.leave()
                                    config.showCustomDialogForServerError(context as Activity)
                                }else{
                                    val myResponse =
                                        gson.fromJson(responseData, GeoMapIIMarkerItemPopUpModel::class.java)
                                    if (myResponse !=null){
                                        println("ejniu    ${myResponse.singleItem.bezeichnung}")
                                        println("items in    ${myResponse.singleItem.bild}")

                                        // popUpItem is replaced as a whole, so the info window
                                        // shows the data of the latest parsed response only.
                                        popUpItem = null
                                        popUpItem = myResponse.singleItem
                                        refreshInfoWindowFlag = true
                                        detailsUrl = myResponse.singleItem.urlDetails

                                        dispatchGroup.leave()
                                        println("leave ")
                                    }
                                }
                            } catch (e: org.json.JSONException) {
                                e.printStackTrace()
                                dispatchGroup.leave()

                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                                dispatchGroup.leave()
                                showInternetErrorDialog(marker)

                            }catch (e: com.google.gson.JsonSyntaxException) {
                                e.printStackTrace()
                                dispatchGroup.leave()
                                showInternetErrorDialog(marker)
                            }
                        }
                    }
                }
            })


        // The block waits on the leave and returns early when the pop-up data did not load. It
        // fetches the image, starts the details request, and redraws the info window so
        // getInfoWindow sees refreshInfoWindowFlag set to true.
        dispatchGroup.notify {
            println("notify ")
            if (!refreshInfoWindowFlag) return@notify

            // Only an item whose bild is present gets an image download. A null bild keeps the
            // previous bitmap, and getInfoWindow then takes the layout without an image.
            if (popUpItem!!.bild != null){
                val profileImageUrl = popUpItem!!.bild!!.url

                Log.e("click on the Urls", urls)
                Log.e("mapdispatchGroup", profileImageUrl)

                // An empty image URL leaves profileImageBitmap unassigned; getInfoWindow then shows
                // no picture.
                if (profileImageUrl.isNotEmpty()) {
                    // The picture is read with a plain HttpURLConnection, using the companion's
                    // 5000 ms read and 7000 ms connect timeouts rather than the OkHttp client.
                    val profileImageURL = URL(profileImageUrl)
                    val imageURLConnection = profileImageURL.openConnection() as HttpURLConnection
                    imageURLConnection.readTimeout = connectReadout
                    imageURLConnection.connectTimeout = connectTimeout
                    imageURLConnection.requestMethod = "GET"
                    imageURLConnection.doInput = true
                    imageURLConnection.connect()

                    val inputStream = imageURLConnection.inputStream
                    val bitmap = BitmapFactory.decodeStream(inputStream)
                    profileImageBitmap = bitmap
                }
            }

            // The details request starts only after the pop-up data and picture are in place. Its
            // result fills popUpItemDetails while the info window is shown.
            fetchJsonItemDetails(marker, popUpItem!!.urlDetails)

            (context as Activity).runOnUiThread {
                // Calling showInfoWindow again makes the map ask getInfoWindow for a new view,
                // which now takes the full layout because the flag is true.
                getMarker(cluster).showInfoWindow()
            }
        }
        return false
    }

    // splits a marker snippet into its parts (url, icon name, colour)
    private fun String.stringToWords() =
        trim().splitToSequence("ÄÜ").filter { it.isNotEmpty() }.toList()

    fun isURL(text: String): Boolean {
        var text = text
        //so we do not need to specify URL protocol
        var result = false
        if (!text.startsWith("http")) {
            text = "https://$text"
        }
        try {
            val url = URL(text)
            val toURI = url.toURI()
            result = Patterns.WEB_URL.matcher(text).matches()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Sends the details request only for a text that isURL accepts, with the same https prefixing;
     * any other text shows the server error dialog. A parsed reply stores popUpItemDetails and
     * leaves dispatchGroupItemSingle. An HTML body, an I/O failure, or a JSON, syntax or state
     * exception also leaves it, and the last three show the internet error dialog.
     */
    private fun fetchJsonItemDetails(marker: Marker, urlDetails: String) {
        if (isURL(urlDetails)) {
            dispatchGroupItemSingle.enter()
            val requestGEOMAPITableContentMarkerClick = Request.Builder()
                .url(if (urlDetails.startsWith("http")) urlDetails else "https://$urlDetails")
                .build()

            client.newCall(requestGEOMAPITableContentMarkerClick)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        e.printStackTrace()
                        println("failed")
                        dispatchGroupItemSingle.leave()
                        showInternetErrorDialog(marker)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val responseData = response.body?.string()
                        if (responseData != null) {
                            val gson = GsonBuilder().create()
                            if (gson != null) {
                                try {
                                    if (responseData.startsWith("<")) {
                                        dispatchGroupItemSingle.leave()
                                        config.showCustomDialogForServerError(context as Activity)

                                    } else {
                                        val myResponse =
                                            gson.fromJson(
                                                responseData,
                                                GeoMapIIMarkerItemPopUpDetailsModel::class.java
                                            )
                                        if (myResponse != null) {
                                            println("popUpFeedDetails    ${myResponse.singleItem.bezeichnung}")

                                            popUpItemDetails = null
                                            popUpItemDetails = myResponse.singleItem
                                            dispatchGroupItemSingle.leave()

                                        }
                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    dispatchGroupItemSingle.leave()

                                } catch (e: IllegalStateException) {
                                    e.printStackTrace()
                                    dispatchGroupItemSingle.leave()
                                    showInternetErrorDialog(marker)

                                } catch (e: JsonSyntaxException) {
                                    e.printStackTrace()
                                    dispatchGroupItemSingle.leave()
                                    showInternetErrorDialog(marker)

                                }
                            }
                        }
                    }
                })

        }else{
            // An empty or malformed details URL ends here with the server error dialog. No request
            // is made and the group is not entered.
            config.showCustomDialogForServerError(context as Activity)
        }
    }

    /**
     * Groups of ten or more items are drawn as one cluster marker, while a group of nine shows
     * nine separate item markers.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean {
        return cluster.size >= 10
    }

    /**
     * Builds the marker icon from the snippet before the marker is added. The second part names a
     * string resource holding a font icon glyph, and the third part colours the base symbol. The
     * resource is found by reflection on R.string in up to three tries, and the view is then drawn
     * into a bitmap. An exception outside the tries leaves markerOptions without the custom icon.
     */
    override fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions?) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        val snippet = item.snippet
        val splitString = snippet.stringToWords()
        splitString.toString().let { Log.e("beforeClusterlistUrls", it) }
        
        // When there is only one part, the icon name is empty and the default azure marker is
        // used. A missing colour part leaves the colour empty.
        val faMarkerName : String = if (splitString.size > 1) {
            Log.e("beforeCluster", splitString.joinToString("\n"))
            splitString[1]
        }else {
            ""
        }

        // With a snippet "urlÄÜhome" the colour is empty, which selects the green base and black
        // glyph below.
        val faMarkerColor = splitString.getOrElse(2) { "" }

        if (faMarkerName.isNotEmpty()){
            try {
                Log.e("cgzezfg", faMarkerName)

                val inflater = LayoutInflater.from(context)
                val markerView: View = inflater.inflate(R.layout.gep_map_ii_custom_color_marker, null)
                val buildingSymbol = markerView.findViewById<View>(R.id.geo_map_ii_marker_font_awesome) as TextView
                val faSymbol = markerView.findViewById<View>(R.id.geo_map_ii_marker_top_font_awesome) as TextView
                // First try: the name with "_solid" appended, and a "fa_" prefix unless the name
                // contains "fa" anywhere. So "home" and "fa_home" both look up fa_home_solid.
                // getInt is called on a static field, so the object passed to it is ignored.
                try {
                    val stringResourceId: Int
                    val customIcons: String
                    if(faMarkerName.contains("fa")) {
                        val fontAwesomeFeld = R.string::class.java.getDeclaredField("$faMarkerName" + "_solid")
                        stringResourceId = fontAwesomeFeld.getInt(fontAwesomeFeld)
                        customIcons = context.getString(stringResourceId)
                    }else {
                        val fontAwesomeFeld = R.string::class.java.getDeclaredField("fa_" + "$faMarkerName" + "_solid")
                        stringResourceId = fontAwesomeFeld.getInt(fontAwesomeFeld)
                        customIcons = context.getString(stringResourceId)
                    }
                    // A non-empty colour other than white paints the base symbol with a white
                    // glyph, and an empty colour or exactly "#FFFFFF" gives a green base with a
                    // black glyph. The comparison is case-sensitive, so "#ffffff" counts as a
                    // custom colour. Color.parseColor throws on a malformed colour, which moves
                    // control to the next try.
                    if (faMarkerColor.isNotEmpty() && faMarkerColor != "#FFFFFF"){
                        buildingSymbol.setTextColor(Color.parseColor(faMarkerColor))
                        faSymbol.setTextColor(Color.parseColor("#FFFFFF"))
                    }else{
                        buildingSymbol.setTextColor(Color.parseColor("#008000"))
                        faSymbol.setTextColor(Color.parseColor("#000000"))
                    }
                    faSymbol.text = customIcons
                    faSymbol.includeFontPadding = false
                    faSymbol.requestLayout()

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Log.e("icon", "nor found error")
                    // Second try: the same name without the "_solid" suffix, so "home" looks up
                    // fa_home.
                    try {
                        val stringResourceId: Int
                        val customIcons: String
                        if(faMarkerName.contains("fa")) {
                            val fontAwesomeFeld = R.string::class.java.getDeclaredField("$faMarkerName")
                            stringResourceId = fontAwesomeFeld.getInt(fontAwesomeFeld)
                            customIcons = context.getString(stringResourceId)
                        }else {
                            val fontAwesomeFeld = R.string::class.java.getDeclaredField("fa_" + "$faMarkerName")
                            stringResourceId = fontAwesomeFeld.getInt(fontAwesomeFeld)
                            customIcons = context.getString(stringResourceId)
                        }
                        if (faMarkerColor.isNotEmpty() && faMarkerColor != "#FFFFFF"){
                            buildingSymbol.setTextColor(Color.parseColor(faMarkerColor))
                            faSymbol.setTextColor(Color.parseColor("#FFFFFF"))
                        }else{
                            buildingSymbol.setTextColor(Color.parseColor("#008000"))
                            faSymbol.setTextColor(Color.parseColor("#000000"))
                        }
                        faSymbol.text = customIcons
                        faSymbol.includeFontPadding = false
                        faSymbol.requestLayout()
                    }catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        Log.e("iconAgain", "againNotFound error")

                        // Third try: any "_alt" in the name is removed and "_solid" appended
                        // again, so "home_alt" looks up fa_home_solid. If this also fails, the
                        // glyph view keeps its inflated text and colours.
                        try {
                            var faMarkerNameAlt = faMarkerName
                            if (faMarkerName.contains("_alt")){
                                println("alt.contains")
                                faMarkerNameAlt = faMarkerName.replace("_alt","")
                            }

                            val stringResourceId: Int
                            val customIcons: String
                            if(faMarkerNameAlt.contains("fa")) {
                                val fontAwesomeFeld = R.string::class.java.getDeclaredField("$faMarkerNameAlt" + "_solid" )
                                stringResourceId = fontAwesomeFeld.getInt(fontAwesomeFeld)
                                customIcons = context.getString(stringResourceId)
                            }else {
                                val fontAwesomeFeld = R.string::class.java.getDeclaredField("fa_" + "$faMarkerNameAlt" + "_solid")
                                stringResourceId = fontAwesomeFeld.getInt(fontAwesomeFeld)
                                customIcons = context.getString(stringResourceId)
                            }
                            if (faMarkerColor.isNotEmpty() && faMarkerColor != "#FFFFFF"){
                                buildingSymbol.setTextColor(Color.parseColor(faMarkerColor))
                                faSymbol.setTextColor(Color.parseColor("#FFFFFF"))
                            }else{
                                buildingSymbol.setTextColor(Color.parseColor("#008000"))
                                faSymbol.setTextColor(Color.parseColor("#000000"))
                            }
                            faSymbol.text = customIcons
                            faSymbol.includeFontPadding = false
                            faSymbol.requestLayout()
                        }catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            Log.e("iconFin", "nor found error")
                        }
                    }
                }

                // Reached after the tries whether or not a glyph was found, so an unresolved name
                // still gets the inflated layout as its icon.
                val icon = createDrawableFromView(context, markerView)
                if (markerOptions != null) {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon))
                }

            } catch (e: java.lang.Exception) {
                Log.e("map", e.toString())
            }
        }else{
            // No icon name means the stock marker tinted with HUE_AZURE.
            if (markerOptions != null) {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
            }
        }
    }

    /**
     * Stores the item on the marker tag. getInfoWindow and onInfoWindowClick cast the tag back to
     * the item, so both depend on this having run for the marker.
     */
    override fun onClusterItemRendered(clusterItem: T, marker: Marker?) {
        println("onClusterItemRendered")
        marker!!.tag = clusterItem
    }

    /**
     * Draws a view that is not attached to a window into a bitmap of its measured size. The screen
     * width and height go to measure as raw values whose mode bits are those of UNSPECIFIED, so
     * the view measures to its content. An Activity context is needed for the window manager.
     */
    private fun createDrawableFromView(context: Context, view: View): Bitmap {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        view.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        view.buildDrawingCache()
        val bitmap = Bitmap.createBitmap(
            view.measuredWidth,
            view.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Info window adapter for item markers. getInfoWindow returns a loading view or a filled view,
     * chosen by refreshInfoWindowFlag, and reads popUpItem and profileImageBitmap from the outer
     * renderer.
     */
    private inner class GeoMapIICustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {

        private var clusterItemView: View

        init {
            println("GeoMapIICustomClusterItemInfoView")
            // Starts with the loading layout. getInfoWindow replaces this view on every call.
            clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
        }

        override fun getInfoWindow(marker: Marker): View? {
            // Unchecked cast of the tag set in onClusterItemRendered. The title comparison below
            // only prints which case occurred and does not change the result.
            val clusterItem: T = marker.tag as T
            if (marker.title == clusterItem.title) {
                println("getInfoWindow 1")
            }else{
                println("getInfoWindow 3")
            }

            // Refreshed means popUpItem was filled by the last pop-up response. The full layout is
            // inflated fresh each time and sized in dp through HelperDate. It is then filled as
            // image and text or as text only. A title with an empty street and no image instead
            // gets the loading layout showing just the title.
            return if (refreshInfoWindowFlag) {
                println("return true")
                val titleIn = popUpItem!!.bezeichnung
                val streetIn = popUpItem!!.beschreibung
                val imageIn = popUpItem!!.bild

                clusterItemView = layoutInflater.inflate(R.layout.marker_info_window_with_image, null)

                val infoWindowPopUpMarkerWithImageSemiTopRelativeLayout : RelativeLayout = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_with_image_semi_top_relativeLayout) as RelativeLayout
                var infoWindowPopUpMarkerWithImageTopLinearLayout : LinearLayout = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_with_image_top_linearLayout) as LinearLayout
                val infoWindowPopUpMarkerWithImageTopRelativeLayout : RelativeLayout = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_with_image_top_relativeLayout) as RelativeLayout
                val title: TextView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_with_image_title_textView) as TextView
                val street: TextView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_with_image_street_textView) as TextView

                infoWindowPopUpMarkerWithImageSemiTopRelativeLayout.layoutParams.width = helper.dpsToPixels(context as AppCompatActivity,310)
                infoWindowPopUpMarkerWithImageSemiTopRelativeLayout.requestLayout()

                infoWindowPopUpMarkerWithImageTopLinearLayout.layoutParams.height = helper.dpsToPixels(context as AppCompatActivity,100)
                infoWindowPopUpMarkerWithImageTopLinearLayout.requestLayout()

                val imageInfoWindow: CornerRadiusImageView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_with_image_imageView) as CornerRadiusImageView
                val indicatorInfoWindow: ImageView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_marker_with_image_right_imageView) as ImageView
                // Picks line counts by comparing the lengths with textStringLimit, which is 28.
                // Title 30 with street 10 gives 3 and 2 lines, both 30 gives 2 and 2, and title 10
                // with street 30 gives 2 and 3. The first branch tests <= on the street, so a long
                // title with a street of exactly 28 still lands there.
                when {
                    titleIn.length >= textStringLimit && streetIn.length <= textStringLimit -> {
                        title.maxLines = 3
                        street.maxLines = 2
                    }
                    titleIn.length >= textStringLimit && streetIn.length >= textStringLimit -> {
                        title.maxLines = 2
                        street.maxLines = 2
                    }
                    titleIn.length <= textStringLimit && streetIn.length >= textStringLimit -> {
                        title.maxLines = 2
                        street.maxLines = 3
                    }
                    else -> {
                        title.maxLines = 2
                        street.maxLines = 2
                    }
                }

                title.ellipsize = TextUtils.TruncateAt.END
                street.ellipsize = TextUtils.TruncateAt.END

                indicatorInfoWindow.setImageResource(R.drawable.ic_chevron_right_24dp)
                indicatorInfoWindow.layoutParams.height = HelperDate().dpsToPixels(context as AppCompatActivity,33)
                indicatorInfoWindow.layoutParams.width = HelperDate().dpsToPixels(context as Activity,33)
                indicatorInfoWindow.setPadding(0, helper.dpsToPixels(context as Activity,-10), 0,0)
                indicatorInfoWindow.requestLayout()

                // When bild is present the text columns narrow to 155 dp to leave room for a 110
                // dp image. An empty image URL shows a transparent image instead of the bitmap.
                if (imageIn != null) {
                    Log.e("mapClusimageUrl",popUpItem!!.bild!!.url)
                    title.layoutParams.width = helper.dpsToPixels(context as Activity,155)
                    title.requestLayout()
                    street.layoutParams.width = helper.dpsToPixels(context as Activity,155)
                    street.requestLayout()
                    if (popUpItem != null){
                        println("popUpItem != null")
                        title.text = titleIn
                        street.text = streetIn
                        imageInfoWindow.layoutParams.height = helper.dpsToPixels(context as Activity,110)
                        imageInfoWindow.layoutParams.width = helper.dpsToPixels(context as Activity,110)
                        imageInfoWindow.setPadding(11,2, 0,2)
                        imageInfoWindow.requestLayout()
                        infoWindowPopUpMarkerWithImageTopRelativeLayout.setBackgroundResource(R.drawable.bg_map_info)
                        imageInfoWindow.clipToOutline = true
                        imageInfoWindow.scaleType = ImageView.ScaleType.CENTER_CROP
                        if (imageIn.url.isNotEmpty()) {
                            imageInfoWindow.setImageBitmap(profileImageBitmap)
                        } else {
                            imageInfoWindow.setImageResource(android.R.color.transparent)
                        }
                    }
                } else {
                    // Without bild, a title with an empty street switches to the loading layout
                    // with only the title set. Otherwise the image view collapses to zero size and
                    // the text widens to 265 dp.
                    if (titleIn.isNotEmpty() && streetIn.isEmpty()){
                        clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                        val infoWindowPopUpLoadingTitle: TextView = clusterItemView.findViewById<View>(R.id.info_window_pop_up_loading_title_textView) as TextView
                        infoWindowPopUpLoadingTitle.text = titleIn
                    }else{
                        title.layoutParams.width = helper.dpsToPixels(context as Activity,265)
                        title.requestLayout()
                        street.layoutParams.width = helper.dpsToPixels(context as Activity,265)
                        street.requestLayout()
                        imageInfoWindow.setImageResource(0)
                        imageInfoWindow.setImageResource(android.R.color.transparent)
                        imageInfoWindow.layoutParams.height = 0
                        imageInfoWindow.layoutParams.width = 0
                        imageInfoWindow.setPadding(0, 0, 0,0)
                        imageInfoWindow.requestLayout()
                        if (popUpItem != null){
                            println("popUpItem != null")
                            title.text = titleIn
                            street.text = streetIn
                        }
                    }
                }
                clusterItemView
            }else{
                // Not refreshed: the plain loading layout with nothing filled in.
                clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                println("return ")
                clusterItemView
            }
        }

        /**
         * Not reached for these markers, since getInfoWindow returns a view on every path; a null
         * here would only select the map's default contents.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }

    }

    /**
     * Shows the internet error yes/no dialog on the renderer's activity and attaches an
     * InternetErrorYesNoClick bound to the marker. An exception from show is printed, and the
     * listener is attached afterwards either way.
     */
    private fun showInternetErrorDialog(marker: Marker) {
        val yesNoDialogFragment = CustomAlertDialogFragment
            .newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                "",
                mainConfig.internetBrokenServicesActionTitleTwo,
                1
            )

        try {
            yesNoDialogFragment.show(
                (context as AppCompatActivity).supportFragmentManager,
                "yesNoAlert"
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        yesNoDialogFragment.setOnYesNoClick(
            InternetErrorYesNoClick(
                marker
            )
        )
    }


    /**
     * Always returns true, which consumes the cluster click. The camera moves only when
     * loadingInfoWindowViewFlag is false, which happens only after the notify block on
     * dispatchGroupItemSingle has run. Until then a cluster click does not move the camera.
     */
    override fun onClusterClick(cluster: Cluster<T>?): Boolean {
        dispatchGroupItemSingle.notify {
            loadingInfoWindowViewFlag = false
        }

        if (!loadingInfoWindowViewFlag){
            if (cluster == null) {
                return false
            }
            // The bounds cover every item position in the cluster and the camera fits them with
            // 100 px padding. An exception from animateCamera is printed, and the click is still
            // consumed.
            val builder =
                LatLngBounds.Builder()
            for (item in cluster.items) {
                builder.include(item.position)
            }
            val bounds = builder.build()
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, DEFAULT_ZOOM))
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * Once the details are loaded, opens GeoMapIISingleItemDetailsActivity with popUpItemDetails
     * as a Serializable extra under "GEOMAPII_ITEM". Otherwise it requests the details again from
     * detailsUrl, so a later click can open the activity. Items with bild need a non-empty title,
     * and items without it need both title and street; other clicks do nothing.
     */
    override fun onInfoWindowClick(marker: Marker) {
        // This is the context of the view inflated in assignViews and serves only for the null
        // check below. The intent and startActivity use the renderer's own context.
        val context = clusterItemView!!.context
        val clusterItem: ClusterItem = marker.tag as ClusterItem
        if (context != null && clusterItem != null && popUpItem != null){
            val titleIn = popUpItem!!.bezeichnung
            val streetIn = popUpItem!!.beschreibung
            val imageIn = popUpItem!!.bild

            if ( imageIn != null){
                if (titleIn.isNotEmpty()) {
                    if (popUpItemDetails != null) {
                        try {
                            Log.e("titleIn.isNotEmpty", popUpItemDetails!!.kategorienEntity.firstOrNull()?.icon.orEmpty())
                            val intent = Intent(this.context, GeoMapIISingleItemDetailsActivity::class.java)
                            intent.putExtra("GEOMAPII_ITEM", popUpItemDetails as Serializable)
                            this.context.startActivity(intent)
                            Log.e("toast reform", popUpItemDetails!!.bezeichnung.toString())
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            Log.e("error", Unit.toString())
                        }
                    }else{
                        try {
                            fetchJsonItemDetails(marker, detailsUrl)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {
                if (titleIn.isNotEmpty() && streetIn.isNotEmpty()){
                    if (popUpItemDetails != null) {
                        try {
                            Log.e("Details != null", popUpItemDetails!!.kategorienEntity.firstOrNull()?.icon.orEmpty())
                            val intent = Intent(this.context, GeoMapIISingleItemDetailsActivity::class.java)
                            intent.putExtra("GEOMAPII_ITEM", popUpItemDetails as Serializable)
                            this.context.startActivity(intent)
                            Log.e("toast reform", popUpItemDetails!!.bezeichnung.toString())
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            Log.e("error", Unit.toString())
                        }
                    } else {
                        try {
                            fetchJsonItemDetails(marker, detailsUrl)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
