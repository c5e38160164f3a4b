/*
 * Renders gastronomy entries on a Google map through the clustering library and runs a two-step
 * load behind each pin. Groups of two or more entries become cluster icons that can zoom the
 * camera when tapped, and single entries become azure pins tagged with their item. Tapping a pin
 * shows a loading info window and fetches pop-up data from the URL in the marker snippet. It then
 * re-shows the window so the inner adapter draws the loaded title and address, and starts a second
 * request for the full entry, which a tap on the info window opens in the details screen. The two
 * requests share popUpItem, popUpItemDetails, detailsUrl and the two flags, and the dispatch
 * groups put them in order.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieClusterItem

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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel.GastronomieMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel.GastronomieMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkerItemPopUpModel.GastronomiePopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails.GastronomieSingleItemDetailsActivity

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
 * Acts as renderer and also as the cluster, cluster-item and info-window click listener;
 * assignViews registers it with the cluster manager and the map during construction, so creating
 * it replaces whatever listeners and info window adapter those held before.
 */
class GastronomieClusterRenderer<GastronomieClusterItem : ClusterItem>(
    internal val context: Context,
    private val googleMap: GoogleMap,
    private val clusterManager: ClusterManager<GastronomieClusterItem>

) : DefaultClusterRenderer<GastronomieClusterItem>(context, googleMap, clusterManager), ClusterManager.OnClusterClickListener<GastronomieClusterItem>, ClusterManager.OnClusterItemClickListener<GastronomieClusterItem>, GoogleMap.OnInfoWindowClickListener {


    /**
     * Assigned first in assignViews from the given context, then replaced in init by an instance
     * built on the application context.
     */
    private var clusterIconGenerator: IconGenerator
    private var layoutInflater: LayoutInflater
    /**
     * Inflated cluster marker layout; onInfoWindowClick reads only its context.
     */
    private lateinit var clusterItemView: View

    private val mContext: Context
    /**
     * Details URL of the last parsed pop-up item; onInfoWindowClick falls back to it while the
     * full entry is not loaded yet.
     */
    private var detailsUrl: String
    private val mainConfig: MainConfig
    private val config: AppConfig
    private val helper: HelperDate


    /**
     * Shared by both requests: 10 s to connect, 10 s to write, 30 s to read, with retry on
     * connection failure.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .writeTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .build()

    /**
     * Tracks the pop-up request started in onClusterItemClick; its notify block chains the details
     * request and re-shows the info window.
     */
    private val dispatchGroup: DispatchGroup
    /**
     * Tracks the details request from fetchJsonItemDetails; onClusterClick waits on it to clear
     * loadingInfoWindowViewFlag.
     */
    private val dispatchGroupItemSingle: DispatchGroup

    private var googleMapIn: GoogleMap? = null
    /**
     * Pop-up data for the tapped pin; null from the tap until its response parses, and read by the
     * info window adapter.
     */
    internal var popUpItem: GastronomiePopUpSingleItemEntity? = null
    /**
     * Full entry handed to the details screen; cleared on each pin tap so a new pin never opens
     * the previous entry.
     */
    private var popUpItemDetails: GastronomieItemsEntity? = null
    /**
     * Selects the info window layout: false gives the loading view, true the loaded title and
     * address; only a parsed pop-up response sets it true.
     */
    private var refreshInfoWindowFlag: Boolean

    /**
     * Starts true, which makes onClusterClick consume taps without zooming; only the details
     * group's notify block sets it false, and nothing in this class sets it back to true.
     */
    private var loadingInfoWindowViewFlag: Boolean


    init {
        loadingInfoWindowViewFlag = true
        // assignViews uses only the constructor parameters, so it can run before the remaining
        // fields are assigned.
        assignViews()
        this.clusterIconGenerator = IconGenerator(context.applicationContext)
        this.layoutInflater = LayoutInflater.from(context.applicationContext)
        this.mContext = context.applicationContext
        refreshInfoWindowFlag = false
        detailsUrl = ""
        mainConfig = MainConfig()
        config = AppConfig()
        helper = HelperDate()
        dispatchGroup = DispatchGroup()
        dispatchGroupItemSingle = DispatchGroup()

    }


    /**
     * Inflates the cluster marker view, registers this renderer for cluster and item clicks, and
     * routes the map's info windows through the marker manager so the marker collection's own
     * adapter draws them.
     */
    private fun assignViews() {
        this.googleMapIn = googleMap
        this.layoutInflater = LayoutInflater.from(context)
        this.clusterItemView = layoutInflater.inflate(R.layout.single_cluster_marker_view_circle, null)
        this.clusterIconGenerator = IconGenerator(context)
        // A transparent background leaves only the inflated view visible in the generated icon.
        this.clusterIconGenerator.setBackground(ContextCompat.getDrawable(context, android.R.color.transparent))

        this.clusterIconGenerator.setContentView(clusterItemView)
        clusterManager.setOnClusterClickListener(this)
        clusterManager.setOnClusterItemClickListener(this)
        // the marker manager has to be the map's adapter so the marker collection's adapter is used
        googleMapIn!!.setInfoWindowAdapter(clusterManager.markerManager)
        // Taps on any info window come back to onInfoWindowClick.
        googleMapIn!!.setOnInfoWindowClickListener(this)
        // custom info view adapter
        clusterManager.markerCollection.setOnInfoWindowAdapter(GastronomieCustomClusterItemInfoView())
    }


    /**
     * Starts the two-step load for a tapped pin and returns false, leaving the click unconsumed so
     * the map's default marker handling still runs.
     */
    override fun onClusterItemClick(cluster: GastronomieClusterItem): Boolean {
        // Clearing the previous pin's state first makes the window open in its loading layout and
        // keeps onInfoWindowClick from opening the previous entry.
        refreshInfoWindowFlag = false;
        popUpItem = null
        popUpItemDetails = null
        val marker = getMarker(cluster)
        val context = context as Activity
        // Shown at once, so with the flag just cleared the user sees the loading view while the
        // request runs.
        context.runOnUiThread(Runnable {
            getMarker(cluster).showInfoWindow()

        })

        println("onClusterItemClick")

        // leave is reached after a successful parse and also on failure, HTML or a parse error,
        // so the notify block waiting on it always runs.
        dispatchGroup.enter()
        println("enter ")
        // the marker's snippet holds the URL of its pop-up data

        val mClusterMarker=getMarker(cluster)
        val url = mClusterMarker.snippet

        val request = Request.Builder()
            .url(url)
            .build()

        // OkHttp runs this callback on a background thread; each handled path below leaves the
        // group exactly once.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                showInternetErrorDialog(marker)
                dispatchGroup.leave()
            }

            override fun onResponse(call: Call, response: Response) {
                Log.e("1", "onResponse")

                // string() reads the whole body into memory and closes it, so the body can be read
                // only this once.
                val body = response.body?.string()
                if (body != null) {
                    Log.e("2", "onResponse")
                    val gson = GsonBuilder().create()
                    if (gson != null) {
                        try {

                            Log.e("3", "onResponse")


                            if (body.startsWith("<")) {
                                // HTML instead of JSON means a server error
                                config.showCustomDialogForServerError(context as Activity)
                                dispatchGroup.leave()
                            } else {
                                Log.e("4", "onResponse")

                                val gastronomiePopUpItemFeed = gson.fromJson<GastronomieMarkerItemPopUpModel>(
                                    body,
                                    GastronomieMarkerItemPopUpModel::class.java
                                )
                                if (gastronomiePopUpItemFeed != null) {
                                    val xxx = "ejniu    " + gastronomiePopUpItemFeed.singleItem.bezeichnung
                                    println(xxx)
                                    println("items in    " + gastronomiePopUpItemFeed.singleItem.strasse)
                                    popUpItem = null
                                    popUpItem = gastronomiePopUpItemFeed.singleItem
                                    // Set before leave so the window re-shown by the notify block
                                    // draws the loaded layout.
                                    refreshInfoWindowFlag = true;
                                    // Kept for onInfoWindowClick in case the details request has
                                    // not finished when the window is tapped.
                                    detailsUrl=gastronomiePopUpItemFeed.singleItem.urlDetails

                                    dispatchGroup.leave()
                                    println("leave ")

                                } else {
                                    dispatchGroup.leave()
                                }
                            }
                        } catch (error: JSONException) {
                            error.printStackTrace()
                            dispatchGroup.leave()
                        } catch (error: IllegalStateException) {
                            error.printStackTrace()
                            config.showCustomDialogForServerError(context as Activity)
                            dispatchGroup.leave()
                        } catch (error: JsonSyntaxException) {
                            error.printStackTrace()
                            config.showCustomDialogForServerError(context as Activity)
                            dispatchGroup.leave()
                        }

                    }
                } else {
                    // A missing body still leaves the group, and since the flag stays false the
                    // notify block re-shows the loading layout.
                    dispatchGroup.leave()
                }
            }
        })

        dispatchGroup.notify {
            println("notify ")

            // popUpItem is set before leave on success and stays null otherwise, so the details
            // URL comes from this pin's fresh data.
            val loadedItem = popUpItem
            if (loadedItem != null) {
                fetchJsonItemDetails(marker,loadedItem.urlDetails)
            }
            // The map draws an info window as a snapshot of the adapter's view, so showing it
            // again is what makes getInfoWindow run and draw the loaded data.
            val context = context as Activity
            context.runOnUiThread(Runnable {
                getMarker(cluster).showInfoWindow()

            })

        }
        return false


    }



     /**
      * Loads the full entry that the details screen needs and stores it in popUpItemDetails. The
      * group is left once the request has ended, successfully or not, which is the condition the
      * loading flag in onClusterClick waits on.
      */
     internal fun fetchJsonItemDetails(marker: Marker,url:String) {



        // Entered before the request is queued so the group stays busy for the whole request; each
        // handled branch below leaves it once.
        dispatchGroupItemSingle.enter()


        val request = Request.Builder()
            .url(url)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                // On a network failure the connection dialog appears and popUpItemDetails keeps
                // its previous value.
                showInternetErrorDialog(marker)
                dispatchGroupItemSingle.leave()

            }

            override fun onResponse(call: Call, response: Response) {

                val body = response.body?.string()
                if (body != null) {
                    val gson = GsonBuilder().create()
                    if (gson != null) {
                        try {


                            if (body.startsWith("<")) {
                                // HTML instead of JSON means a server error
                                config.showCustomDialogForServerError(context as Activity)
                                dispatchGroupItemSingle.leave()
                            } else {
                                val gastronomiePopUpItemFeed = gson.fromJson<GastronomieMarkerItemPopUpDetailsModel>(
                                    body,
                                    GastronomieMarkerItemPopUpDetailsModel::class.java
                                )
                                if (gastronomiePopUpItemFeed != null) {
                                    val xxx =
                                        "popUpFeedDetails    " + gastronomiePopUpItemFeed.singleItem.bezeichnung
                                    println(xxx)
                                    popUpItemDetails = null
                                    // onInfoWindowClick opens the details screen only once this is
                                    // non-null.
                                    popUpItemDetails = gastronomiePopUpItemFeed.singleItem

                                    dispatchGroupItemSingle.leave()

                                } else {
                                    dispatchGroupItemSingle.leave()
                                }
                            }
                        } catch (error: JSONException) {
                            error.printStackTrace()
                            dispatchGroupItemSingle.leave()
                        } catch (error: IllegalStateException) {
                            error.printStackTrace()
                            // Here a parse error shows the connection dialog, whereas the pop-up
                            // request shows the server-error dialog for the same exception.
                            showInternetErrorDialog(marker)
                            dispatchGroupItemSingle.leave()

                        } catch (error: JsonSyntaxException) {
                            error.printStackTrace()
                            showInternetErrorDialog(marker)
                            dispatchGroupItemSingle.leave()

                        }

                    }
                } else {
                    dispatchGroupItemSingle.leave()
                }
            }
        })





    }

    /**
     * Two or more items become one cluster icon; a lone item, size 1, is drawn as its own pin and
     * so reaches onClusterItemClick instead.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<GastronomieClusterItem>): Boolean {
        return cluster.size >= 2
    }

    override fun onBeforeClusterItemRendered(item: GastronomieClusterItem, markerOptions: MarkerOptions?) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // Every single-item pin gets the azure default marker in place of the standard colour.
        markerOptions!!.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
    }

    override fun onClusterItemRendered(clusterItem: GastronomieClusterItem, marker: Marker?) {
        println("onClusterItemRendered")

        // The info window adapter and onInfoWindowClick both cast this tag back to ClusterItem
        // with !!, so a pin without it would throw there.
        marker!!.tag = clusterItem
    }

    /**
     * Zooms to fit a tapped cluster and always returns true, so the map's default marker handling
     * never runs for clusters.
     */
    override fun onClusterClick(cluster: Cluster<GastronomieClusterItem>?): Boolean {
        // The check below reads the flag straight away, so it sees false only if this block, or
        // one registered on an earlier tap, has already run.
        dispatchGroupItemSingle. notify{
            loadingInfoWindowViewFlag = false
        }
        if (!loadingInfoWindowViewFlag){
            if (cluster == null) {
                return false
            } else {
                val builder = LatLngBounds.Builder()
                for (item in cluster.items) {
                    builder.include(item.position)
                }
                // The bounds cover every item of the cluster, which holds at least two by
                // shouldRenderAsCluster.
                val bounds = builder.build()
                try {
                    // The 100 px padding keeps the outermost pins off the edges; newLatLngBounds
                    // with padding throws if the map has no size yet, and the catch absorbs that.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        return true
    }


    /**
     * Opens the details screen if the full entry is loaded; otherwise starts loading it from
     * detailsUrl, so a later tap can open it.
     */
    override fun onInfoWindowClick(marker: Marker) {
        val itemView = clusterItemView

        if (itemView.context != null && marker.tag!! as ClusterItem != null) {

            if (popUpItemDetails != null) {
                val i = Intent(context, GastronomieSingleItemDetailsActivity::class.java)
                // The cast throws ClassCastException unless GastronomieItemsEntity implements
                // Serializable; the receiving screen reads it under the GASTRONOMIE_ITEM key.
                i.putExtra("GASTRONOMIE_ITEM", popUpItemDetails as Serializable)
                context.startActivity(i)
                Log.e("toast reform", popUpItemDetails!!.bezeichnung.toString())

            } else {
                try {
                // detailsUrl comes from the last parsed pop-up; before any parse it still holds
                // its initial value.
                fetchJsonItemDetails(marker,detailsUrl)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }
    /**
     * Shows the connection-problem dialog with texts from MainConfig; show needs the context to be
     * an AppCompatActivity, and any failure there is only logged.
     */
    private fun showInternetErrorDialog(marker: Marker) {
        val test = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle, // title
            mainConfig.alertInternetBrokenServicesMessage, // message
            "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            2
        )

        try {

            test.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")

        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e",Unit.toString())

        }
        // Both button handlers are empty, so either button does nothing beyond what the dialog
        // itself does.
        test.setOnYesNoClick(object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
            }

            override fun onNoClicked() {
            }
        })
    }
    /**
     * Info window adapter for single-item pins, installed on the marker collection in assignViews;
     * each call builds a fresh view chosen by refreshInfoWindowFlag.
     */
    private inner class GastronomieCustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {

        private lateinit var clusterItemView: View

        init {
            println("GastronomieCustomClusterItemInfoView")

                // Initial view only; getInfoWindow replaces it on every call.
                this.clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)



        }

        override fun getInfoWindow(marker: Marker): View? {
            // Both branches only log, but the !! cast still requires the tag from
            // onClusterItemRendered.
            if (marker.title == (marker.tag!! as ClusterItem).title) {
                println("getInfoWindow 1")

            } else {
                println("getInfoWindow 3")

            }


            // show the loaded pop-up data once available, otherwise the loading view
            if (refreshInfoWindowFlag) {
                println("return true")

                // Inflated anew each time because the map keeps only a snapshot of the returned
                // view.
                this.clusterItemView = layoutInflater.inflate(R.layout.marker_info_window_no_image, null)
                val title = clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)
                val street = clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView)
                val region = clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_region_textView)
                val imageRight =clusterItemView.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_right_imageView)
                imageRight.setImageResource(R.drawable.ic_chevron_right_24dp)
                val params = imageRight.getLayoutParams()
                // The chevron is sized to 33 dp square and pulled up by a negative top padding of
                // 10 dp.
                params.height= HelperDate().dpsToPixels(context as AppCompatActivity, 33)
                params.width= HelperDate().dpsToPixels(context as Activity, 33)
                imageRight.setPadding(0,helper.dpsToPixels(context as Activity, -10),0,0)
                imageRight.requestLayout()

                // With the flag set but popUpItem null, the loaded layout shows with its texts
                // unfilled.
                if (popUpItem != null) {
                    println("popUpItem != null")
                    title.text = popUpItem!!.bezeichnung
                    street.text = popUpItem!!.strasse
                    // Postcode and town are joined by one space, for example plz 12345 and ort
                    // Musterstadt give 12345 Musterstadt.
                    region.text= popUpItem!!.plz + " "+popUpItem!!.ort

                }



            } else {
                this.clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                println("return ")

            }

            return clusterItemView

        }

        /**
         * The map consults this only when getInfoWindow returns null, which it never does here.
         */
        override fun getInfoContents(marker: Marker): View? {


            return null
        }


    }






}
