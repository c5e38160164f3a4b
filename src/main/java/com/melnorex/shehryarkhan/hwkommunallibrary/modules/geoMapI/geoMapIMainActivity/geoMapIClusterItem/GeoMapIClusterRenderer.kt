/*
 * Draws map markers and clusters and runs a two-step download when one item is tapped. A tap on a
 * single item reads its marker snippet and fetches pop-up JSON from the first URL in it. Once
 * dispatchGroup notifies, the item picture is downloaded, a details request starts and the info
 * window reopens, so GeoMapICustomClusterItemInfoView draws the filled layout. Fields carry the
 * state between these steps: refreshInfoWindowFlag, popUpItem and profileImageBitmap feed the info
 * window, while popUpItemDetails and detailsUrl feed onInfoWindowClick. Cluster taps zoom only
 * after a notify block on dispatchGroupItemSingle has cleared loadingInfoWindowViewFlag.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIClusterItem

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.GeoMapIItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel.GeoMapIMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel.GeoMapIMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity.geoMapIMarkerItemPopUpModel.GeoMapIPopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapISingleItemDetails.GeoMapISingleItemDetailsActivity

import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Serves as the renderer and as the click listener for clusters, single items and info windows;
 * assignViews registers it on the ClusterManager and the map during construction.
 */
class GeoMapIClusterRenderer<GeoMapIClusterItem : ClusterItem>(
    val context: Context,
    private val googleMap: GoogleMap,
    private val clusterManager: ClusterManager<GeoMapIClusterItem>
) : DefaultClusterRenderer<GeoMapIClusterItem>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<GeoMapIClusterItem>,
    ClusterManager.OnClusterItemClickListener<GeoMapIClusterItem>,
    GoogleMap.OnInfoWindowClickListener {


    /**
     * Same map as googleMap; assignViews sets it and uses it to install the info window adapter
     * and click listener.
     */
    private var googleMapIn: GoogleMap? = null
    /**
     * assignViews sets this up with a transparent background and the inflated cluster view, and
     * init then replaces it with a new generator built from the application context.
     */
    private lateinit var clusterIconGenerator: IconGenerator
    /**
     * Inflated in assignViews; onInfoWindowClick takes its context from it. The inner adapter has
     * its own field with this name for the window it returns.
     */
    private var clusterItemView: View? = null

    /**
     * True only after a pop-up response has been parsed and stored, until the next item click
     * resets it; getInfoWindow shows the filled layout while it is true and the loading layout
     * otherwise.
     */
    private var refreshInfoWindowFlag = false
    /**
     * Pop-up data from the most recently answered item click, read by getInfoWindow and
     * onInfoWindowClick.
     */
    var popUpItem: GeoMapIPopUpSingleItemEntity? = null
    /**
     * Details of the clicked item, cleared on each item click and filled by fetchJsonItemDetails;
     * while it is null, an info-window click requests the details instead of opening the details
     * screen.
     */
    private var popUpItemDetails: GeoMapIItemsEntity? = null
    /**
     * Starts true and is cleared only by onClusterClick's notify block; while it is true, a
     * cluster tap does not zoom.
     */
    private var loadingInfoWindowViewFlag: Boolean

    /**
     * Set first in assignViews so the adapter created there can inflate in its init, then replaced
     * in init by an inflater from the application context.
     */
    private lateinit var layoutInflater: LayoutInflater
    private val mContext: Context
    private val mainConfig: MainConfig
    private val config: AppConfig
    private var byteArray: ByteArray? = null
    /**
     * Item picture downloaded in the notify block of onClusterItemClick; getInfoWindow checks
     * isInitialized because it stays unset until a first picture loads.
     */
    lateinit var profileImageBitmap: Bitmap
    private val helper: HelperDate
    /**
     * One client serves both JSON requests: 10 s to connect, 10 s to write and 30 s to read, with
     * retries after connection failures.
     */
    private val client: OkHttpClient
    /**
     * Counts pop-up requests in flight; the notify block in onClusterItemClick continues once they
     * have all left.
     */
    private val dispatchGroup: DispatchGroup
    /**
     * Counts details requests started by fetchJsonItemDetails; onClusterClick waits on it.
     */
    private val dispatchGroupItemSingle: DispatchGroup
    /**
     * URL of the details JSON from the last pop-up response; onInfoWindowClick uses it to request
     * the details again.
     */
    private var detailsUrl: String


    /**
     * assignViews runs first and touches only googleMap, context, clusterManager and the view and
     * inflater fields, because the vals below are assigned only after it returns.
     */
    init {
        assignViews()
        clusterIconGenerator = IconGenerator(context.applicationContext)
        layoutInflater = LayoutInflater.from(context.applicationContext)
        mContext = context.applicationContext
        detailsUrl = ""
        mainConfig = MainConfig()
        config = AppConfig()
        helper = HelperDate()
        client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        dispatchGroup = DispatchGroup()
        dispatchGroupItemSingle = DispatchGroup()


        loadingInfoWindowViewFlag = true
    }

    /**
     * Inflates the cluster marker view, registers this renderer for cluster and item clicks, and
     * routes info windows through the ClusterManager's MarkerManager, so the item collection's
     * adapter draws them. The adapter is created last because its init inflates with
     * layoutInflater, which is set earlier in this method.
     */
    @SuppressLint("InflateParams")
    private fun assignViews() {
        googleMapIn = googleMap
        layoutInflater = LayoutInflater.from(context)
        clusterItemView = layoutInflater.inflate(
            R.layout.single_cluster_marker_view_circle,
            null
        )
        clusterIconGenerator = IconGenerator(context)
        // A transparent background leaves only the inflated view visible in generated icons.
        clusterIconGenerator.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent))
        clusterIconGenerator.setContentView(this.clusterItemView)

        clusterManager.setOnClusterClickListener(this)
        clusterManager.setOnClusterItemClickListener(this)

        //info window
        googleMapIn!!.setInfoWindowAdapter(clusterManager.markerManager)
        googleMapIn!!.setOnInfoWindowClickListener(this)
        clusterManager.markerCollection.setOnInfoWindowAdapter(GeoMapICustomClusterItemInfoView())
    }

    /**
     * Returns false, so the map's default marker-click handling still runs. The window first opens
     * with the loading layout, because refreshInfoWindowFlag has just been cleared.
     */
    override fun onClusterItemClick(cluster: GeoMapIClusterItem): Boolean {

        refreshInfoWindowFlag = false
        popUpItemDetails = null
        // Captured for the error dialogs, which hide this marker's info window.
        val marker = getMarker(cluster)
        (context as Activity).runOnUiThread {
            getMarker(cluster).showInfoWindow()
        }
        println("onClusterItemClick")
        // Paired with the leave() in onFailure or in onResponse, which runs after every response,
        // so the notify block below runs once each request has finished.
        dispatchGroup.enter()
        println("enter ")



        val snippet = getMarker(cluster).snippet
        // The snippet holds URLs joined by a separator. The first piece is the pop-up JSON URL,
        // and the second, read in onClusterItemRendered, is the icon URL; the snippet must yield
        // at least one piece for listUrls[0].
        val listUrls = snippet.stringToWords() as MutableList<String>
        Log.e("beforeClusterlistUrls", listUrls.toString())
        val url = listUrls[0]


        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(object: Callback {
            // Called on a network failure or timeout. Leaving the group lets notify still run,
            // where the still-false refreshInfoWindowFlag stops it.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                dispatchGroup.leave()
                showInternetErrorDialog(marker)

            }

            override fun onResponse(call: Call, response: Response) {
                // A response body can be read only once, so it is kept here for both the HTML
                // check and the parsing.
                val body = response.body?.string()
                val gson = GsonBuilder().create()
                if (body != null && gson != null) {


                    try {
                        // An HTML body means the server returned an error page
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(context as Activity)

                        } else {

                            // Gson maps the JSON onto GeoMapIMarkerItemPopUpModel; malformed JSON
                            // raises JsonSyntaxException, which is caught below and shows the
                            // error dialog.
                            val popUpFeed = gson.fromJson(
                                body,
                                GeoMapIMarkerItemPopUpModel::class.java
                            )

                            if (popUpFeed != null) {

                                println("ejniu    " + popUpFeed.singleItem.bezeichnung)
                                println("items in    " + popUpFeed.singleItem.bild)

                                popUpItem=null
                                popUpItem = popUpFeed.singleItem
                                // Set after popUpItem is stored; notify and getInfoWindow read
                                // popUpItem only while this is true.
                                refreshInfoWindowFlag = true

                                detailsUrl = popUpFeed.singleItem.urlDetails
                                println("leave ")
                            }
                        }

                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    } catch (ex: IllegalStateException) {
                        ex.printStackTrace()
                        showInternetErrorDialog(marker)
                    } catch (ex: JsonSyntaxException) {
                        ex.printStackTrace()
                        showInternetErrorDialog(marker)
                    } finally {
                        // Runs for every non-null body, whatever branch or exception is taken, so
                        // the enter() from this click is matched once.
                        dispatchGroup.leave()
                    }
                }
            }
        })






        // Runs once the pop-up request has ended; it stops unless the pop-up JSON was stored. It
        // loads the item picture into profileImageBitmap, starts the details request, and then
        // reopens the info window so getInfoWindow rebuilds it with the loaded data.
        dispatchGroup.notify {
            try {

            println("notify ")
                // Failures, HTML error pages, JSON that cannot be parsed and null results all
                // leave the flag false, so they stop here.
                if (!refreshInfoWindowFlag) return@notify
                if (popUpItem!!.bild != null){
                    val url: String = popUpItem!!.bild.url
                    Log.e("mapdispatchGroup", url)

                    if (url.isNotEmpty()) {
                        val url =
                            URL(url)
                        // The picture is fetched over a blocking connection, with 7 s to connect
                        // and 5 s to read. It finishes before the window is reopened below, so the
                        // reopened window can show it.
                        val connection = url.openConnection() as HttpURLConnection
                        connection.readTimeout = 5000
                        connection.connectTimeout = 7000
                        connection.requestMethod = "GET"
                        connection.doInput = true
                        connection.connect()
                        val input = connection.inputStream
                        val myBitmap = BitmapFactory.decodeStream(input)
                        profileImageBitmap = myBitmap
                    }



            }
            // Details are requested only now, because their URL comes from the pop-up JSON.
            fetchJsonItemDetails(marker, popUpItem!!.urlDetails)

                (context as Activity).runOnUiThread {
                    // Reopening makes the map call getInfoWindow again. The map draws the returned
                    // view as a still image, so new data appears only through this call.
                    getMarker(cluster).showInfoWindow()
                }
        }catch (e: Exception) {
            // Any failure in this block, including the picture download, is only logged, and
            // whatever window is already shown stays.
            e.printStackTrace()
        }



        }
        return false
    }


    /**
     * Trims the text, splits it on the separator and drops empty pieces; "A<sep>B<sep>" gives [A,
     * B], and text without the separator gives one piece.
     */
    private fun String.stringToWords(): List<String> =
        trim().splitToSequence("ÄÜ").filter { it.isNotEmpty() }.toList()

    /**
     * Requests the details JSON for one item and stores it in popUpItemDetails. The notify block
     * calls it after a pop-up response, and onInfoWindowClick calls it again while details are
     * missing; errors show the internet error dialog for marker.
     */
    fun fetchJsonItemDetails(marker: Marker, url: String) {

        val request = Request.Builder()
            .url(url)
            .build()

        // Entered once the request exists, so a malformed URL cannot leave the group entered.
        // Paired with the leave() in onFailure or after every response. onClusterClick's notify
        // waits for this group, so the details requests decide when cluster zooming is allowed.
        dispatchGroupItemSingle.enter()

        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                dispatchGroupItemSingle.leave()
                showInternetErrorDialog(marker)

            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body?.string()
                val gson = GsonBuilder().create()
                if (body != null && gson != null) {

                    try {
                        // An HTML body means the server returned an error page
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(context as Activity)

                        } else {
                            val singleEntity = gson.fromJson(
                                body,
                                GeoMapIMarkerItemPopUpDetailsModel::class.java
                            )

                            // A parsed response replaces the previous details. An HTML page or a
                            // null result leaves popUpItemDetails unchanged, which after a fresh
                            // item click means null.
                            if (singleEntity != null) {

                                println("popUpFeedDetails    " + singleEntity.singleItem.bezeichnung)

                                popUpItemDetails = null
                                popUpItemDetails = singleEntity.singleItem


                            }
                        }

                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                    } catch (ex: IllegalStateException) {
                        ex.printStackTrace()
                        showInternetErrorDialog(marker)
                    } catch (ex: JsonSyntaxException) {
                        ex.printStackTrace()
                        showInternetErrorDialog(marker)
                    } finally {
                        // Matches the enter() for every non-null body, so onClusterClick's notify
                        // block can run.
                        dispatchGroupItemSingle.leave()
                    }
                }
            }
        })
    }

    /**
     * Always returns true, which stops the default marker-click handling whether or not the camera
     * zooms. The notify block is registered before the check, so the check sees false only once
     * some notify block has run.
     */
    override fun onClusterClick(cluster: Cluster<GeoMapIClusterItem>?): Boolean {

        dispatchGroupItemSingle.notify {
            loadingInfoWindowViewFlag = false
        }
        if (!loadingInfoWindowViewFlag) {


            if (cluster == null) {
                return false
            }
            val builder = LatLngBounds.Builder()
            // The bounds grow to include each item's position; for two items they span both
            // points.
            cluster!!.items.forEach { item -> builder.include(item.position) }

            val bounds = builder.build()

            try {
                // Pads the bounds by 100 px on each side. This kind of camera update can throw
                // before the map has been laid out, so the error is caught and logged.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * Info window adapter for item markers that chooses per call, by refreshInfoWindowFlag,
     * between a loading layout and a filled layout built from popUpItem and profileImageBitmap. It
     * always returns a whole window, so the map never uses getInfoContents.
     */
    private inner class GeoMapICustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {


        /**
         * Inflated afresh on each call, so a view from one call is not reused in the next.
         */
        private var clusterItemView: View

        init {
            println("GeoMapICustomClusterItemInfoView")
            clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
        }


        override fun getInfoWindow(marker: Marker): View? {

            // The tag is set in onClusterItemRendered; the title comparison below only logs.
            val markerClusterItem = marker.tag as ClusterItem
            if (marker.title == markerClusterItem.title) {
                println("getInfoWindow 1")
            } else {
                println("getInfoWindow 3")
            }


            if (refreshInfoWindowFlag) {
                println("return true")


                val profileImageURL: String
                //Setting up items
                val singleItem = popUpItem
                // Read only while refreshInfoWindowFlag is true, which onResponse sets right after
                // storing popUpItem.
                val title = singleItem!!.bezeichnung
                val street = singleItem.beschreibung
                val image = singleItem.bild


                clusterItemView = layoutInflater.inflate(R.layout.marker_info_window_with_image, null)
                //initialize and declare frame layouts etc
                val topSemiRelativeLayout = clusterItemView.findViewById<RelativeLayout>(R.id.info_window_pop_up_marker_with_image_semi_top_relativeLayout)
                val topLinearLayout = clusterItemView.findViewById<LinearLayout>(R.id.info_window_pop_up_marker_with_image_top_linearLayout)
                val topRelativeLayout =
                    clusterItemView.findViewById<RelativeLayout>(R.id.info_window_pop_up_marker_with_image_top_relativeLayout)
                val titleTextView = clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_with_image_title_textView)
                val streetTextView = clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_with_image_street_textView)
                val imageView =
                    clusterItemView.findViewById<CornerRadiusImageView>(R.id.info_window_pop_up_marker_with_image_imageView)
                val imageRightView = clusterItemView.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_right_imageView)

                // TopSemiRelative Layout
                topSemiRelativeLayout.layoutParams.width = helper.dpsToPixels(context as AppCompatActivity, 310)
                topSemiRelativeLayout.requestLayout()

                // Top Linear Layout
                topLinearLayout.layoutParams.height = helper.dpsToPixels(context as AppCompatActivity, 100)
                topLinearLayout.requestLayout()

                titleTextView.setMaxLines(2)
                titleTextView.setEllipsize(TextUtils.TruncateAt.END)
                streetTextView.setMaxLines(2)
                streetTextView.setEllipsize(TextUtils.TruncateAt.END)

                // Right Arrow Indicator
                imageRightView.setImageResource(R.drawable.ic_chevron_right_24dp)
                imageRightView.layoutParams.height =
                    HelperDate().dpsToPixels(context as AppCompatActivity, 33)
                imageRightView.layoutParams.width =
                    HelperDate().dpsToPixels(context as Activity, 33)
                // A -10 dp top padding shifts the 33 dp chevron upward.
                imageRightView.setPadding(0, helper.dpsToPixels(context as Activity, -10), 0, 0)
                imageRightView.requestLayout()

                // Item with an image
                if (image != null) {


                    // With a picture, each text column is 155 dp wide beside a 110 dp image,
                    // together the same 265 dp the text gets when there is no picture.
                    profileImageURL = popUpItem!!.bild.url
                    Log.e("mapClusimageUrl", profileImageURL)


                    titleTextView.layoutParams.width = helper.dpsToPixels(context as AppCompatActivity, 155)
                    titleTextView.requestLayout()
                    streetTextView.layoutParams.width = helper.dpsToPixels(context as AppCompatActivity, 155)
                    streetTextView.requestLayout()

                    if (popUpItem != null) {

                        println("popUpItem != null")

                        titleTextView.text = title
                        streetTextView.text = street

                        imageView.layoutParams.height = helper.dpsToPixels(context as Activity, 110)
                        imageView.layoutParams.width = helper.dpsToPixels(context as Activity, 110)
                        imageView.setPadding(11, 2, 0, 2)
                        imageView.requestLayout()
                        topRelativeLayout.setBackgroundResource(R.drawable.bg_map_info)


                        // setClipToOutline exists from API 21; it clips the image to its view's
                        // outline.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//Check whether the API level is 21 or higher
                            imageView.setClipToOutline(true)
                        }
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        // The bitmap stays unset until a first picture loads, so it is checked
                        // before it is read.
                        if (this@GeoMapIClusterRenderer::profileImageBitmap.isInitialized) {
                            imageView.setImageBitmap(profileImageBitmap)
                        }

                    }


                } else if (title.isNotEmpty() && street.isEmpty()) {
                    // Loading Info Window

                    clusterItemView =
                        layoutInflater.inflate(R.layout.marker_load_info_window, null)
                    // An item with no picture, a title and no description gets the loading layout
                    // showing only its title.
                    val titleTextViewLoading =
                        clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_loading_title_textView)
                    titleTextViewLoading.text = title
                } else {


                    // Without a picture the text takes 265 dp and the image view collapses to 0 x
                    // 0.
                    titleTextView.layoutParams.width = helper.dpsToPixels(context as AppCompatActivity, 265)
                    titleTextView.requestLayout()
                    streetTextView.layoutParams.width =
                        helper.dpsToPixels(context as AppCompatActivity, 265)
                    streetTextView.requestLayout()
                    imageView.setImageResource((0))
                    imageView.setImageResource(android.R.color.transparent)
                    imageView.layoutParams.height = 0
                    imageView.layoutParams.width = 0
                    imageView.setPadding(0, 0, 0, 0)
                    imageView.requestLayout()


                    if (popUpItem != null) {

                        println("popUpItem != null")

                        titleTextView.text = title
                        streetTextView.text = street

                    }
                }


            } else {

                // Before pop-up data arrives, and after failures, the window shows the loading
                // layout.
                clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                println("return ")
            }

            return clusterItemView


        }

        /**
         * Never reached, since getInfoWindow always returns a view.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }

    }

    /**
     * Two or more items are drawn as a cluster and a lone item as its own marker; 1 item gives a
     * marker and 2 give a cluster icon.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<GeoMapIClusterItem>): Boolean {
        return cluster.size >= 2
    }

    override fun onBeforeClusterItemRendered(item: GeoMapIClusterItem, markerOptions: MarkerOptions) {

        super.onBeforeClusterItemRendered(item, markerOptions)
    }

    /**
     * Tags each item marker with its item, which getInfoWindow and onInfoWindowClick read back,
     * then sets the icon from the second URL in the snippet.
     */
    override fun onClusterItemRendered(clusterItem: GeoMapIClusterItem, marker: Marker?) {

        println("onClusterItemRendered")
        marker!!.tag = clusterItem


        val snippet = clusterItem.snippet
        val listUrls = snippet.stringToWords() as MutableList<String>
        Log.e("beforeClusterlistUrls", listUrls.toString())
        val url: String
        // A snippet "P<sep>I" gives icon URL I; with only the pop-up URL P, the marker gets a
        // default pin.
        if (listUrls.size > 1) {
            url = listUrls[1]
            Log.e("beforeCluster", listUrls[0] + "\n" + listUrls[1])

        } else {
            url = ""
        }


        if (url.isNotEmpty()) {
            try {
                // Glide loads the image in the background and hands it to the target on the main
                // thread, which scales it to 80 x 130 px before it becomes the marker icon.
                Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .apply( object : RequestOptions() {} )
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val resizedBmp = Bitmap.createScaledBitmap(
                                resource,
                                80,
                                130,
                                true
                            )
                            val mIcon = BitmapDescriptorFactory.fromBitmap(resizedBmp)
                            marker.setIcon(mIcon)
                        }
                        override fun onLoadCleared(placeholder: Drawable?) {}

                    })
            } catch (e: Exception) {
                // Only errors thrown while starting the load are caught here; a failed load goes
                // to the target, which does nothing with it.
                Log.e("map", e.toString())
            }
        } else {
            // defaultMarker takes a hue in degrees; 210 is the hue of pins for items without an
            // icon URL.
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(210f))
        }
    }

    /**
     * Opens the details screen once popUpItemDetails is loaded; otherwise it requests the details
     * again from detailsUrl, so a tap after they arrive opens the screen. Items with a picture
     * need a title, and items without one need a title and a description.
     */
    override fun onInfoWindowClick(marker: Marker) {

        val context = clusterItemView!!.context
        val markerClusterItem = marker.tag as ClusterItem
        if (context != null && markerClusterItem != null) {
            // Nothing happens until some pop-up response has been stored.
            val singleItem = popUpItem ?: return
            val title = singleItem.bezeichnung
            val street = singleItem.beschreibung
            val image = singleItem.bild


            if (image != null) {
                if (title.count() > 0) {

                    if (this.popUpItemDetails != null){

                        val intent =
                            Intent(this.context, GeoMapISingleItemDetailsActivity::class.java)
                        val  singleUser = popUpItemDetails!!
                        // The details entity reaches GeoMapISingleItemDetailsActivity as a
                        // Serializable extra under GEOMAPI_ITEM.
                        intent.putExtra("GEOMAPI_ITEM", singleUser as Serializable)
                        this.context.startActivity(intent)
                        Log.e("toast reform", this.popUpItemDetails!!.bezeichnung.toString())
                        // Only the picture branch hides the window after opening the screen.
                        marker.hideInfoWindow()
                    }else{
                        try {
                            // Request.Builder throws for an invalid URL before any request starts;
                            // the catch logs that.
                            fetchJsonItemDetails(marker,detailsUrl)
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }
                }
            } else if (title.count() > 0 && street.count() > 0) {


                if (this.popUpItemDetails != null){

                    val intent =
                        Intent(this.context, GeoMapISingleItemDetailsActivity::class.java)
                    val  singleUser = popUpItemDetails!!
                    intent.putExtra("GEOMAPI_ITEM", singleUser as Serializable)
                    this.context.startActivity(intent)
                    Log.e("toast reform", this.popUpItemDetails!!.bezeichnung.toString())
                } else{
                    try {
                        fetchJsonItemDetails(marker,detailsUrl)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }

            }

        }

    }
    /**
     * The last argument, 2, makes the first button bold; it has no text, so the dialog shows only
     * the second one. Either answer hides the marker's info window.
     */
    private  fun showInternetErrorDialog(marker: Marker){
        val dialog: CustomAlertDialogFragment =
            CustomAlertDialogFragment.newInstance(
                mainConfig.alertInternetBrokenServicesTitle,
                mainConfig.alertInternetBrokenServicesMessage,
                "",
                mainConfig.internetBrokenServicesActionTitleTwo,
                2
            )
        try {
            // show can throw, for example after the activity has saved its state. The error is
            // logged, and the listener below is still attached.
            dialog.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }

        dialog.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                marker.hideInfoWindow()
            }

            override fun onNoClicked() {
                marker.hideInfoWindow()
            }
        })
    }
}
