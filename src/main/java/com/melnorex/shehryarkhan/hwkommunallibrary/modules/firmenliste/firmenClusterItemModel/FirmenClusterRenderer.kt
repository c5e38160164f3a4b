/*
 * Draws company locations on a Google Map through the maps-utils clustering library and shows a
 * custom info window for a tapped single marker, loading its data over HTTP. The constructor wires
 * the click listeners and the info window adapter. Tapping an item opens a loading window right
 * away and requests the URL held in the marker snippet. When that result has been parsed, the
 * details request starts and the window is opened again, so the inner adapter draws the filled
 * layout. Tapping the window opens the detail screen once details exist. The OkHttp callbacks
 * write popUpItem, popUpItemDetails, refreshInfoWindowFlag and detailsUrl, and UI callbacks read
 * them. The context passed in must be an Activity, and an AppCompatActivity for dialogs.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenClusterItemModel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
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
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenSingleItemDetails.FirmenSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity.FirmenItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel.FirmenMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel.FirmenPopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markerItemPopUpModel.MarkerItemPopUpModel
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Renderer and click handler in one object for any ClusterItem type, so that rendering, marker
 * tags and info window state live together.
 */
class FirmenClusterRenderer<FirmenClusterItem : ClusterItem> :
    DefaultClusterRenderer<FirmenClusterItem>,
    ClusterManager.OnClusterClickListener<FirmenClusterItem>,
    ClusterManager.OnClusterItemClickListener<FirmenClusterItem>,
    GoogleMap.OnInfoWindowClickListener {

    /**
     * Pop-up entity from the most recent item request; the info window adapter reads it to fill
     * its text fields.
     */
    var popUpItem: FirmenPopUpSingleItemEntity? = null
    /**
     * Reset on every item click and set to true once a pop-up entity is parsed; the adapter uses
     * it to choose between the loading layout and the filled layout.
     */
    private var refreshInfoWindowFlag: Boolean
    private var googleMapIn: GoogleMap? = null
    private val googleMap: GoogleMap
    private val clusterManager: ClusterManager<FirmenClusterItem>
    /**
     * Circle marker layout given to the icon generator; onInfoWindowClick also reads its context,
     * so it must be inflated before any window can be tapped.
     */
    private var clusterItemView: View? = null
    private lateinit var clusterIconGenerator: IconGenerator
    private lateinit var layoutInflater: LayoutInflater
    internal val context: Context

    // fetching details
    private val mContext: Context
    /**
     * Details link from the last parsed pop-up entity; onInfoWindowClick requests it again when no
     * details are loaded yet.
     */
    private var detailsUrl: String
    private val mainConfig: MainConfig
    private val config: AppConfig
    private val helper: HelperDate
    private val client: OkHttpClient
    private val dispatchGroup: DispatchGroup
    /**
     * Cleared on each item click; a non-null value is the condition for opening the detail
     * activity.
     */
    private var popUpItemDetails: FirmenItemsEntity? = null
    /**
     * Tracks the details request started by fetchJsonItemDetails.
     */
    private val dispatchGroupItemSingle: DispatchGroup
    /**
     * Starts true; onClusterClick zooms into a cluster only after a notify on the details group
     * has cleared it.
     */
    private var loadingInfoWindowViewFlag: Boolean


    /**
     * assignViews reads context, googleMap and clusterManager, so it has to run after those three
     * fields are assigned. The generator and inflater set inside assignViews are then replaced by
     * new ones built from the application context.
     */
    constructor(context: Context, googleMap: GoogleMap, clusterManager: ClusterManager<FirmenClusterItem>) : super(
        context,
        googleMap,
        clusterManager
    ) {
        this.context = context
        this.googleMap = googleMap
        this.clusterManager = clusterManager
        assignViews()
        clusterIconGenerator = IconGenerator(context.applicationContext)
        layoutInflater = LayoutInflater.from(context.applicationContext)
        this.mContext = context.applicationContext
        this.refreshInfoWindowFlag = false
        this.detailsUrl = ""
        this.mainConfig = MainConfig()
        this.config = AppConfig()
        this.helper = HelperDate()
        // One client serves both requests: 10 s connect and write timeouts, 30 s read timeout, and
        // a retry when the connection fails.
        this.client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        this.dispatchGroup = DispatchGroup()
        this.dispatchGroupItemSingle = DispatchGroup()
        this.loadingInfoWindowViewFlag = true
    }

    /**
     * The map's info window adapter is set to the cluster manager's marker manager, which hands
     * each marker to the adapter of its own collection. The item collection then gets the custom
     * adapter, and this object handles taps on info windows.
     */
    private fun assignViews() {
        this.googleMapIn = googleMap
        layoutInflater = LayoutInflater.from(context)
        clusterItemView =
            layoutInflater.inflate(R.layout.single_cluster_marker_view_circle, null)
        clusterIconGenerator = IconGenerator(context)
        clusterIconGenerator.setBackground(
            ContextCompat.getDrawable(
                context,
                android.R.color.transparent
            )
        )
        clusterIconGenerator.setContentView(clusterItemView)
        clusterManager.apply {
            setOnClusterClickListener(this@FirmenClusterRenderer)
            setOnClusterItemClickListener(this@FirmenClusterRenderer)
        }
        this@FirmenClusterRenderer.googleMapIn!!.setInfoWindowAdapter(clusterManager.markerManager)
        this@FirmenClusterRenderer.googleMapIn!!.setOnInfoWindowClickListener(this)
        clusterManager.markerCollection.setOnInfoWindowAdapter(FirmenCustomClusterItemInfoView())
    }


    /**
     * Clearing the flag and the details before showing the window makes the adapter draw the
     * loading layout first. The marker snippet is used as the request URL. Returning false lets
     * the map's default marker-click handling run as well.
     */
    override fun onClusterItemClick(cluster: FirmenClusterItem): Boolean {
        refreshInfoWindowFlag = false
        popUpItemDetails = null
        val marker = getMarker(cluster)
        (context as Activity).runOnUiThread {
            getMarker(cluster).showInfoWindow()
        }
        println("onClusterItemClick")
        // Entered before the request is queued; both callbacks leave, so the notify block below
        // can run whether the request succeeds or fails.
        dispatchGroup.enter()
        println("enter ")
        val marker1 = getMarker(cluster)
        val url: String = marker1.snippet
        val request: Request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(object : Callback {
            // Runs on an OkHttp worker thread: prints the error, shows the dialog and leaves the
            // group.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog(marker)
                dispatchGroup.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                // The body can be read only once, so it is kept in a local before it is parsed.
                val body: String? = response.body?.string()
                val gson = GsonBuilder().create()
                if (body != null && gson != null) {
                    try {
                        // A body that begins with "<" is handled as a server HTML page: a
                        // server-error dialog is shown and no parsing takes place.
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(context as Activity)
                        } else {
                            val modelResult = gson.fromJson(body, MarkerItemPopUpModel::class.java)
                            if (modelResult != null) {
                                println(
                                    "ejniu    " + modelResult.singleItem.bezeichnung
                                )
                                println("items in    " + modelResult.singleItem.strasse)
                                // Storing the entity, raising the flag and saving the details link
                                // together lets the adapter and onInfoWindowClick pick up the new
                                // item.
                                this@FirmenClusterRenderer.popUpItem = null
                                this@FirmenClusterRenderer.popUpItem = modelResult.singleItem
                                refreshInfoWindowFlag = true
                                detailsUrl = modelResult.singleItem.urlDetails
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        showInternetErrorDialog(marker)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        showInternetErrorDialog(marker)
                    }
                }
                // Reached after every response branch, the caught parse errors included, so the
                // group is left once per request.
                dispatchGroup.leave()
                println("leave ")
            }
        })


        // once the pop-up item is loaded, load its details and refresh the info window
        dispatchGroup.notify {
            println("notify ")

            // Details are requested only when a pop-up entity was parsed. Showing the info window
            // again makes Maps call getInfoWindow anew, because a shown window is a static
            // snapshot that does not redraw on its own.
            if (refreshInfoWindowFlag) {
                fetchJsonItemDetails(marker, popUpItem!!.urlDetails)
            }
            (context as Activity).runOnUiThread {
                getMarker(cluster).showInfoWindow()
            }
        }
        return false
    }

    /**
     * Same request pattern as the item click, on the second group. It is called from the
     * item-click notify block and again from onInfoWindowClick as a retry with detailsUrl. Success
     * stores the result in popUpItemDetails, and failures show the connection dialog.
     */
    internal fun fetchJsonItemDetails(marker: Marker, url: String) {
        dispatchGroupItemSingle.enter()
        val request: Request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog(marker)
                dispatchGroupItemSingle.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                val body: String? = response.body?.string()
                val gson = GsonBuilder().create()
                if (body != null && gson != null) {
                    try {
                        // Same HTML check as the pop-up request: a server page opens the
                        // server-error dialog and leaves popUpItemDetails unchanged.
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(context as Activity)
                        } else {
                            val itemPopUpResult = gson.fromJson(body, FirmenMarkerItemPopUpDetailsModel::class.java)

                            if (itemPopUpResult != null) {
                                println("popUpFeedDetails    " + itemPopUpResult.singleItem.bezeichnung)
                                popUpItemDetails = null
                                popUpItemDetails = itemPopUpResult.singleItem
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        showInternetErrorDialog(marker)
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        showInternetErrorDialog(marker)
                    }
                }
                // Left on every response path, so notify blocks registered in onClusterClick can
                // run.
                dispatchGroupItemSingle.leave()
            }
        })
    }

    /**
     * Any group of two or more items is drawn as a cluster. For example, two overlapping companies
     * give one cluster icon, while a lone company keeps its own marker.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<FirmenClusterItem>): Boolean {
        return cluster.size >= 2
    }


    override fun onBeforeClusterItemRendered(item: FirmenClusterItem, markerOptions: MarkerOptions?) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // Every single item gets the default pin tinted azure.
        markerOptions!!.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
    }

    override fun onClusterItemRendered(clusterItem: FirmenClusterItem, marker: Marker?) {
        println("onClusterItemRendered")
        // The tag carries the cluster item; the adapter and onInfoWindowClick cast it back to
        // ClusterItem.
        marker!!.tag = clusterItem
    }

    /**
     * A notify block on the details group clears loadingInfoWindowViewFlag, and the check below
     * reads the flag as it stands at that moment. The bounds include every item position and keep
     * a 100 px padding. newLatLngBounds throws if the map has not been laid out yet, so the camera
     * call is wrapped in a try. Returning true consumes the click.
     */
    override fun onClusterClick(cluster: Cluster<FirmenClusterItem>?): Boolean {
        dispatchGroupItemSingle.notify {
            loadingInfoWindowViewFlag = false
        }
        if (!loadingInfoWindowViewFlag) {
            if (cluster == null) {
                return false
            }
            val builder = LatLngBounds.Builder()
            for (item in cluster.items) {
                builder.include(item.position)
            }
            val bounds = builder.build()
            try {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * With details loaded, the entity goes to the detail activity as a Serializable under
     * "FIRMEN_ITEM". Without them the details request starts again, so a later tap can open the
     * activity.
     */
    override fun onInfoWindowClick(marker: Marker) {
        val context = clusterItemView!!.context
        val item = marker.tag as ClusterItem

        if (context != null) {
            if (item != null) {
                if (popUpItemDetails != null) {
                    val intent = Intent(this@FirmenClusterRenderer.context, FirmenSingleItemDetailsActivity::class.java)
                    intent.putExtra("FIRMEN_ITEM", popUpItemDetails as Serializable)

                    this@FirmenClusterRenderer.context.startActivity(intent)
                    Log.e("toast reform", popUpItemDetails!!.bezeichnung.toString())
                } else {
                    try {
                        fetchJsonItemDetails(marker, detailsUrl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Built from the broken-services title, message and second action text in MainConfig, with an
     * empty first action text. show is wrapped in a try because the cast or the fragment
     * transaction can throw, and this method also runs from network callbacks.
     */
    private fun showInternetErrorDialog(marker: Marker) {
        val fragment = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )
        try {
            fragment.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        fragment.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
            }

            override fun onNoClicked() {
            }
        })
    }


    /**
     * Inner so it can read the outer inflater, flag and pop-up entity. getInfoWindow always
     * returns a view, so Maps draws that whole frame and does not ask getInfoContents.
     */
    private inner class FirmenCustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {
        private lateinit var clusterItemView: View

        init {
            println("FirmenCustomClusterItemInfoView")
            // Starts out holding the loading layout.
            clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
        }

        override fun getInfoWindow(marker: Marker): View? {
            // Depends on onClusterItemRendered having set the tag; comparing titles only decides
            // which log line is printed.
            val itemTag = marker.tag as ClusterItem
            if (marker.title== itemTag.title){
                println("getInfoWindow 1")
            }else{
                println("getInfoWindow 3")
            }
            // A fresh filled layout is inflated on each call because every call is a new snapshot.
            if (refreshInfoWindowFlag){
                println("return true")
                clusterItemView = layoutInflater.inflate(R.layout.marker_info_window_no_image, null)
                val markerTitle =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)
                val markerStreetName =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView)
                val markerRegion =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_region_textView)
                val markerImageViewRight =
                    clusterItemView.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_right_imageView)
                markerImageViewRight.setImageResource(R.drawable.ic_chevron_right_24dp)


                // The chevron becomes a 33 dp square with a top padding of -10 dp, and
                // requestLayout applies the changed size.
                markerImageViewRight.layoutParams.height = HelperDate().dpsToPixels(this@FirmenClusterRenderer.context as AppCompatActivity as Activity,33)
                markerImageViewRight.layoutParams.width = HelperDate().dpsToPixels(this@FirmenClusterRenderer.context as Activity,33)
                markerImageViewRight.setPadding(0, helper.dpsToPixels(this@FirmenClusterRenderer.context as Activity,-10), 0, 0)
                markerImageViewRight.requestLayout()
                // Postal code and city share one line with a space between them, for example
                // "12345" and "Town" give "12345 Town".
                if (popUpItem != null) {
                    println("popUpItem != null")
                    markerTitle.text = popUpItem!!.bezeichnung
                    markerStreetName.text = popUpItem!!.strasse
                    markerRegion.text = popUpItem!!.plz + " " + popUpItem!!.ort
                }
            }else{
                // Until a pop-up entity is parsed, the loading layout is shown.
                clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                println("return ")
            }
            return clusterItemView
        }

        override fun getInfoContents(marker: Marker): View? {
            return null
        }
    }
}
