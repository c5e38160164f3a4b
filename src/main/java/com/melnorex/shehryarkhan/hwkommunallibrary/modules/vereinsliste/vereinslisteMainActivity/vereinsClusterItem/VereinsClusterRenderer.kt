/*
 * Draws Verein items on a Google map through a clustering renderer and drives the popup shown when
 * a single item is tapped. A tap on an item marker first shows a loading info window. It then
 * fetches a popup JSON from the URL in the marker's snippet, and after that a details JSON from
 * the URL inside that popup; the custom info window adapter switches to a filled layout once
 * refreshInfoWindowFlag is set. Two DispatchGroup instances order these steps: one holds the
 * details fetch and the redraw until the popup request ends, the other holds cluster zooming until
 * the details request ends. Tapping the filled info window opens the details screen, or fetches
 * the details first if they are not loaded yet.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsClusterItem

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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails.VereinsSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.VereinsItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel.VereinsMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel.VereinsMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkerItemPopUpModel.VereinsPopUpSingleItemEntity
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.TimeUnit
import kotlin.Unit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/**
 * Acts as the renderer and as the cluster, item and info-window click listener at once;
 * assignViews registers it with the ClusterManager and the map, so constructing it is enough to
 * wire up all clicks.
 */
class VereinsClusterRenderer<T : ClusterItem>(
    private val context: Context,
    private val googleMap: GoogleMap,
    private val clusterManager: ClusterManager<T>
) :
    DefaultClusterRenderer<T>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<T>,
    ClusterManager.OnClusterItemClickListener<T>,
    GoogleMap.OnInfoWindowClickListener
{
    private lateinit var clusterIconGenerator: IconGenerator
    private lateinit var layoutInflater: LayoutInflater
    // The same map as googleMap, held as nullable for the setup in assignViews.
    private var googleMapIn: GoogleMap? = null
    // Marker view inflated in assignViews and set as the icon generator's content;
    // onInfoWindowClick only proceeds while it is non-null and has a context.
    private var clusterItemView: View? = null
    private val mContext: Context
    // URL of the details JSON, taken from the last parsed popup response; onInfoWindowClick
    // fetches from it when no details are loaded. It stays empty until a popup response arrives.
    private var detailsUrl = ""
    private val mainConfig = MainConfig()
    private val config = AppConfig()
    private val helper = HelperDate()
    // Shared by both requests: 10 s to connect or write, 30 s to read, with retries on connection
    // failure.
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()
    // Tracks the popup request of the current item tap; its notify block starts the details fetch
    // and redraws the info window.
    private val dispatchGroup = DispatchGroup()
    // Tracks details requests; onClusterClick waits on it before cluster taps may zoom.
    private val dispatchGroupItemSingle = DispatchGroup()
    // While true, cluster taps are consumed without zooming. Only the notify callback on
    // dispatchGroupItemSingle clears it, and nothing sets it back to true.
    private var loadingInfoWindowViewFlag = true
    // Chooses the layout in getInfoWindow: false gives the loading layout, true the filled one. It
    // is set true only after a popup model was parsed.
    private var refreshInfoWindowFlag = false


    // assignViews runs first and already builds the inflater and icon generator from the given
    // context; the lines after it replace both with ones built on the application context.
    init {
        assignViews()
        clusterIconGenerator = IconGenerator(context.applicationContext)
        layoutInflater = LayoutInflater.from(context.applicationContext)
        mContext = context.applicationContext
        detailsUrl = ""
        loadingInfoWindowViewFlag = true
    }

    private fun assignViews() {
        googleMapIn = googleMap
        layoutInflater = LayoutInflater.from(context)
        clusterItemView = layoutInflater.inflate(R.layout.single_cluster_marker_view_circle, null)
        clusterIconGenerator = IconGenerator(context)
        // A transparent background, so only the inflated circle view shows in generated icons.
        clusterIconGenerator.setBackground(
            ContextCompat.getDrawable(
                context,
                android.R.color.transparent
            )
        )
        clusterIconGenerator.setContentView(clusterItemView)

        clusterManager.setOnClusterClickListener(this)
        clusterManager.setOnClusterItemClickListener(this)
        // The map's adapter is the marker manager, which hands each marker to its collection's
        // adapter; this is how the custom info view set on markerCollection below reaches item
        // markers.
        googleMapIn!!.run {
            setInfoWindowAdapter(clusterManager.markerManager)
            setOnInfoWindowClickListener(this@VereinsClusterRenderer)
        }
        clusterManager.markerCollection.setOnInfoWindowAdapter(VereinsCustomClusterItemInfoView())
    }

    // Resets the popup state, then loads this item's popup. Trace: the first showInfoWindow
    // renders the loading layout because refreshInfoWindowFlag is false. Once the popup is parsed
    // the flag is true, and the notify block calls showInfoWindow again so the map renders the
    // window anew, since an info window is drawn once as an image and does not update by itself.
    override fun onClusterItemClick(cluster: T): Boolean {
        refreshInfoWindowFlag = false
        popUpItem = null
        popUpItemDetails = null

        // Captured here so the error dialogs and the details fetch refer to the marker that was
        // tapped.
        val selectedMarker = getMarker(cluster)

        (context as Activity).runOnUiThread {
            getMarker(cluster).showInfoWindow()
        }

        println("onClusterItemClick")
        dispatchGroup.enter()
        println("enter ")
        // The marker snippet carries the popup URL.
        val url = getMarker(cluster).snippet
        val request = Request.Builder()
            .url(url)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog(selectedMarker)
                dispatchGroup.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                // Makes the group be left exactly once per response: the model branch leaves and
                // sets this, while every other path (no body, HTML, parse error, null model)
                // reaches the check at the end.
                var leftGroup = false
                val responseGetJson = response.body?.string()
                responseGetJson?.let {
                    val gson = GsonBuilder().create()
                    gson?.let {
                        try {
                            // A body starting with "<" is taken as an HTML page, not JSON, so the
                            // server error dialog is shown and nothing is parsed.
                            if (responseGetJson.startsWith("<")) {
                                config.showCustomDialogForServerError(context as Activity)
                            } else {
                                val model = gson.fromJson(
                                    responseGetJson,
                                    VereinsMarkerItemPopUpModel::class.java
                                )
                                model?.let {
                                    println("ejniu    " + model.singleItem.bezeichnung)
                                    println("items in    " + model.singleItem.strasse)
                                    popUpItem = null
                                    popUpItem = model.singleItem
                                    // Set before leaving the group so the redraw in the notify
                                    // block picks the filled layout.
                                    refreshInfoWindowFlag = true
                                    detailsUrl = model.singleItem.urlDetails
                                    leftGroup = true
                                    dispatchGroup.leave()
                                    println("leave ")
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: java.lang.IllegalStateException) {
                            showInternetErrorDialog(selectedMarker)
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog(selectedMarker)
                            e.printStackTrace()
                        }
                    }
                }
                if (!leftGroup) dispatchGroup.leave()
            }
        })
        // Runs only after the popup request above has left the group, which it does whether the
        // request succeeds or not.
        dispatchGroup.notify {
            println("notify ")

            // Only runs when a popup model was parsed; otherwise popUpItem is still null from the
            // reset, the flag is still false, and the redraw shows the loading layout again.
            popUpItem?.let { fetchJsonItemDetails(selectedMarker, it.urlDetails) }
            (context as Activity).runOnUiThread {
                getMarker(cluster).showInfoWindow()
            }

        }
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs besides the info window shown here.
        return false
    }

    // Popup data for the tapped item, which getInfoWindow reads for the title, street and plz/ort
    // line. It is written on OkHttp's callback thread and read when the map draws the window.
    internal var popUpItem: VereinsPopUpSingleItemEntity? = null
    // Details entity handed to VereinsSingleItemDetailsActivity; null until fetchJsonItemDetails
    // parses a response, and cleared on each new item tap.
    private var popUpItemDetails: VereinsItemsEntity? = null

    // Loads the details JSON into popUpItemDetails. It is called from the popup notify block and
    // from onInfoWindowClick when details are still missing. Unlike the popup request, it does not
    // redraw the info window.
    internal fun fetchJsonItemDetails(selectedMarker: Marker, url: String) {
        dispatchGroupItemSingle.enter()
        val request = Request.Builder()
            .url(url)
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog(selectedMarker)
                dispatchGroupItemSingle.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                val responseGetJson = response.body?.string()
                responseGetJson?.let {
                    val gson = GsonBuilder().create()
                    gson?.let {
                        try {
                            responseGetJson.let {
                                // Same HTML check as for the popup; such a body leaves
                                // popUpItemDetails unchanged.
                                if (responseGetJson.startsWith("<")) {
                                    config.showCustomDialogForServerError(context as Activity)
                                } else {
                                    val model = gson.fromJson(
                                        responseGetJson,
                                        VereinsMarkerItemPopUpDetailsModel::class.java)
                                    model?.let {
                                        println("popUpFeedDetails    " + model.singleItem.bezeichnung)
                                        popUpItemDetails = null
                                        popUpItemDetails = model.singleItem
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: java.lang.IllegalStateException) {
                            showInternetErrorDialog(selectedMarker)
                            e.printStackTrace()
                        } catch (e: JsonSyntaxException) {
                            showInternetErrorDialog(selectedMarker)
                            e.printStackTrace()
                        } finally {
                            // Left once every response, so cluster clicks zoom again afterwards.
                            dispatchGroupItemSingle.leave()
                        }
                    }
                }
            }
        })
    }

    // Example: two items close enough to group are drawn as one cluster icon, while a single item
    // is drawn as its own marker.
    override fun shouldRenderAsCluster(cluster: Cluster<T>): Boolean {
        return cluster.size >= 2
    }

    // Every item marker gets the azure default pin; super runs first so the base options are set
    // before the icon is replaced.
    override fun onBeforeClusterItemRendered(item: T, markerOptions: MarkerOptions?) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        markerOptions!!.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
    }

    override fun onClusterItemRendered(clusterItem: T, marker: Marker?) {
        println("onClusterItemRendered")
        // getInfoWindow and onInfoWindowClick cast this tag to ClusterItem, so every item marker
        // needs it.
        marker!!.tag = clusterItem
    }

    // Zooms to fit all items of the tapped cluster with 100 px padding, but only after
    // loadingInfoWindowViewFlag is cleared. The notify callback is registered on each tap, and
    // when it clears the flag depends on DispatchGroup. While the flag is true, the method returns
    // true and the camera stays where it is.
    override fun onClusterClick(cluster: Cluster<T>?): Boolean {
        dispatchGroupItemSingle.notify {
            loadingInfoWindowViewFlag = false
        }
        if (!loadingInfoWindowViewFlag) {
            // A null cluster returns false and leaves the click to the map.
            cluster?.let {
                val builder = LatLngBounds.builder()
                for (item in it.items) {
                    builder.include(item.getPosition())
                }
                val bounds = builder.build()
                // The catch keeps a failing camera update from ending the click handler;
                // newLatLngBounds can throw when the map has no size yet.
                try {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } ?: return false
        }
        // True consumes the click, so the map does not add its own handling.
        return true
    }

    // Opening takes two steps. When details are loaded, they go to the details screen as a
    // Serializable extra under "VEREINS_ITEM". Otherwise they are fetched from detailsUrl, and a
    // later tap opens the screen.
    override fun onInfoWindowClick(marker: Marker) {
        clusterItemView!!.let { clusterItemView ->
            clusterItemView.context?.let {
                (marker.tag as ClusterItem).let { item ->
                    if (popUpItemDetails != null) {
                        val intent = Intent(context, VereinsSingleItemDetailsActivity::class.java)
                        intent.putExtra("VEREINS_ITEM", popUpItemDetails as Serializable)
                        context.startActivity(intent)
                        Log.e("toast reform", "${popUpItemDetails!!.bezeichnung}")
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
    }

    // Reached from OkHttp callback threads and from parse failures. It shows the error dialog on
    // the activity's fragment manager; the catch logs a failed show, and the listener is attached
    // afterwards either way.
    private fun showInternetErrorDialog(selectedMarker: Marker) {
        val dialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            1
        )
        try {
            dialog.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
        dialog.setOnYesNoClick(InternetErrorDialogYesNoClick(selectedMarker))
    }

    // Answers to the error dialog only print which button was chosen.
    private class InternetErrorDialogYesNoClick(private val selectedMarker: Marker) :
        CustomAlertDialogFragment.OnYesNoClick {
        override fun onYesClicked() {
            println("yes")
        }

        override fun onNoClicked() {
            println("no")
        }
    }

    // An inner class so it reads the renderer's inflater, refreshInfoWindowFlag and popUpItem
    // directly.
    private inner class VereinsCustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {
        private lateinit var clusterItemView: View

        init {
            println("VereinsCustomClusterItemInfoView")
            clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
        }

        /**
         * The map asks for contents only when getInfoWindow returns null, which this adapter never
         * does.
         */
        override fun getInfoContents(marker: Marker): View? {
            return null
        }

        override fun getInfoWindow(marker: Marker): View? {
            // The title comparison only picks a log message; both branches go on to the same
            // layout choice.
            if (marker.title == (marker.tag as ClusterItem?)!!.title) {
                println("getInfoWindow 1")
            } else {
                println("getInfoWindow 3")
            }
            if (refreshInfoWindowFlag) {
                println("return true")
                // A fresh view is inflated on every call, since the map renders the returned view
                // into an image each time the window is shown.
                clusterItemView =
                    layoutInflater.inflate(R.layout.marker_info_window_no_image, null)
                val titleTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)
                val streetTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView)
                val regionTextView =
                    clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_region_textView)
                val rightArrowImageView =
                    clusterItemView.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_right_imageView)
                rightArrowImageView.setImageResource(R.drawable.ic_chevron_right_24dp)
                // The arrow is fixed at 33 dp square, converted to pixels; the top padding of -10
                // dp moves the icon up.
                rightArrowImageView.layoutParams.height =
                    (HelperDate().dpsToPixels((context as AppCompatActivity), 33))
                rightArrowImageView.layoutParams.width =
                    (HelperDate().dpsToPixels((context as Activity), 33))
                rightArrowImageView.setPadding(
                    0,
                    (helper.dpsToPixels(context as Activity, -10)),
                    0,
                    0
                )
                rightArrowImageView.requestLayout()
                // With the flag set but no popUpItem, the layout's own texts stay. Example region
                // line: plz "A" and ort "B" give "A B".
                if (popUpItem != null) {
                    println("popUpItem != null")
                    titleTextView.text = popUpItem!!.bezeichnung
                    streetTextView.text = popUpItem!!.strasse
                    regionTextView.text = popUpItem!!.plz + " " + popUpItem!!.ort
                }
            } else {
                // The loading layout, shown on the first showInfoWindow of a tap and whenever no
                // popup was parsed.
                clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                println("return ")
            }
            return clusterItemView
        }
    }
}
