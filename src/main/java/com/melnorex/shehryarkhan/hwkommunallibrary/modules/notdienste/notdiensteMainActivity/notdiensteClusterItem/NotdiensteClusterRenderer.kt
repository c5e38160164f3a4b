/*
 * Draws Notdienste map items through the maps-utils clustering library and drives a two-stage info
 * window for a tapped item. Tapping a single marker shows a loading info window and fetches a
 * pop-up record from the URL in the marker's snippet. Once dispatchGroup reports that request
 * done, it fetches the full record from the pop-up's details URL and redraws the window with the
 * pop-up fields. Tapping the info window opens the details activity with the full record, or
 * requests it again if it has not arrived. State passes between these steps through fields that
 * OkHttp callbacks write off the main thread and map callbacks read; cluster taps zoom to fit the
 * cluster.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteClusterItem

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
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.NotdiensteItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel.NotdiensteMarkerItemPopUpDetailsModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel.NotdiensteMarkerItemPopUpModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkerItemPopUpModel.NotdienstePopUpSingleItemEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteSingleItemDetails.NotdiensteSingleItemDetailsActivity

import java.io.IOException
import java.io.Serializable
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The renderer registers itself as the cluster, item and info-window click listener in
 * assignViews, which the init block at the end of the class body calls.
 */
class NotdiensteClusterRenderer<NotdiensteClusterItem: ClusterItem>(val context: Context, private val googleMap: GoogleMap, private val clusterManager: ClusterManager<NotdiensteClusterItem>)
    : DefaultClusterRenderer<NotdiensteClusterItem>(context, googleMap, clusterManager),
    ClusterManager.OnClusterClickListener<NotdiensteClusterItem>,
    GoogleMap.OnInfoWindowClickListener,
    ClusterManager.OnClusterItemClickListener<NotdiensteClusterItem> {

        /**
         * Example: two items close enough to group are drawn as one cluster icon, while a lone
         * item is drawn as its own marker through onBeforeClusterItemRendered.
         */
        override fun shouldRenderAsCluster(cluster: Cluster<NotdiensteClusterItem>): Boolean {
            // Set the min cluster size to 2
            return cluster.size >= 2
        }

        private val config = AppConfig()
        private val mainConfig = MainConfig()
        private val helper = HelperDate()
        /**
         * One client serves both the pop-up and the details requests, and enqueue runs their
         * callbacks off the main thread, which is why showInfoWindow calls inside them are posted
         * with runOnUiThread.
         */
        private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        /**
         * dispatchGroup brackets the pop-up request of an item click, and its notify block starts
         * the details fetch; dispatchGroupItemSingle brackets each details request.
         */
        private val dispatchGroup = DispatchGroup()
        private val dispatchGroupItemSingle = DispatchGroup()
        /**
         * Full record for the details screen, cleared on every item click so onInfoWindowClick
         * requests it again rather than opening the previous item's details.
         */
        private var popUpItemDetails: NotdiensteItemsEntity? = null

        private val mContext: Context
        private lateinit var clusterIconGenerator: IconGenerator
        private lateinit var layoutInflater: LayoutInflater
        private lateinit var clusterItemView: View
        private var googleMapIn: GoogleMap? = null

        /**
         * Pop-up record shown in the filled info window, replaced after each pop-up response that
         * parses.
         */
        var popUpItem: NotdienstePopUpSingleItemEntity? = null

        /**
         * Details URL taken from the last parsed pop-up response; onInfoWindowClick uses it to
         * request the details again.
         */
        private var detailsUrl = ""

        /**
         * Chooses the info window layout: false draws the loading layout and true the filled one.
         * It is reset on each item click and set once a pop-up response parses.
         */
        private var refreshInfoWindowFlag = false

        /**
         * Starts true; onClusterClick zooms only after a notify block on dispatchGroupItemSingle
         * has set it to false.
         */
        private var loadingInfoWindowViewFlag = true

        /**
         * Order matters here: layoutInflater has to be assigned before
         * NotdiensteCustomClusterItemInfoView is constructed, because its init block inflates with
         * it. The map's adapter is the markerManager, which hands each marker to the adapter of
         * its collection, so item markers in markerCollection get the custom view.
         */
        private fun assignViews() {
            this.googleMapIn = this.googleMap

            this.layoutInflater = LayoutInflater.from(context)
            clusterItemView = layoutInflater.inflate(R.layout.single_cluster_marker_view_circle, null)
            this.clusterIconGenerator = IconGenerator(context)
            clusterIconGenerator.setBackground(
                ContextCompat.getDrawable(context, android.R.color.transparent)
            )
            clusterIconGenerator.setContentView(clusterItemView)
            clusterManager.setOnClusterClickListener(this)
            clusterManager.setOnClusterItemClickListener(this)

            this.googleMapIn!!.setInfoWindowAdapter(clusterManager.markerManager)
            this.googleMapIn!!.setOnInfoWindowClickListener(this)
            clusterManager.markerCollection.setOnInfoWindowAdapter(
                NotdiensteCustomClusterItemInfoView()
            )
        }

        /**
         * The window first drawn is the loading layout because the flag was just cleared.
         * Returning false keeps the map's default marker behaviour of centring on the marker and
         * opening its info window.
         */
        override fun onClusterItemClick(cluster: NotdiensteClusterItem): Boolean {
            this.refreshInfoWindowFlag = false
            this.popUpItemDetails = null

            val marker = getMarker(cluster)

            (context as Activity).runOnUiThread {
                getMarker(cluster).showInfoWindow()
            }

            println("onClusterItemClick")

            dispatchGroup.enter()
            println("enter ")
            // The marker's snippet is used directly as the URL of the pop-up request.
            val itemIdentifier: String = getMarker(cluster).snippet
            val request = Request.Builder().url(itemIdentifier).build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    println("failed")

                    showInternetErrorDialog(marker)
                    dispatchGroup.leave()

                }
                override fun onResponse(call: Call, response: Response) {
                    // With no body the group is still left, so the notify block runs even then.
                    val body = response.body?.string() ?: run { dispatchGroup.leave(); return }
                    val gson = GsonBuilder().create()
                    try {
                        // A body starting with "<" is treated as markup rather than JSON and shows
                        // the server error dialog; the flag stays false, so the window keeps the
                        // loading layout.
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(context as Activity)
                        }
                        else {
                            // Gson yields null for an empty body, and the early return still runs
                            // the finally block.
                            val feed =
                                gson.fromJson(body, NotdiensteMarkerItemPopUpModel::class.java)
                                    ?: return

                            val test1 = "ejniu    " + feed.singleItem.bezeichnung
                            println(test1)
                            val test2 = "items in    " + feed.singleItem.strasse
                            println(test2)

                            this@NotdiensteClusterRenderer.popUpItem = null

                            popUpItem = feed.singleItem

                            // The flag is set before the finally block leaves the group, so the
                            // notify block already sees it true.
                            this@NotdiensteClusterRenderer.refreshInfoWindowFlag = true

                            detailsUrl = feed.singleItem.urlDetails

                            // leave runs in the finally block below, so the notify block runs
                            // after every outcome of this click.
                            println("leave ")

                        }
                    } catch (e: org.json.JSONException) {
                        // A JSONException is only printed; the other two exceptions also show the
                        // internet error dialog for the marker.
                        e.printStackTrace()
                    } catch (e: java.lang.IllegalStateException) {
                        showInternetErrorDialog(marker)
                        e.printStackTrace()
                    } catch (e: com.google.gson.JsonSyntaxException) {
                        showInternetErrorDialog(marker)
                        e.printStackTrace()
                    } finally {
                        dispatchGroup.leave()
                    }
                }
            })
            // Once the pop-up request has finished, fetch its details if it loaded and refresh the info window
            dispatchGroup.notify {
                println("notify ")

                // The field is copied into a local so the null check stays valid while it is read,
                // since callbacks write the field from other threads.
                val loadedItem = this@NotdiensteClusterRenderer.popUpItem
                if (this@NotdiensteClusterRenderer.refreshInfoWindowFlag && loadedItem != null) {
                    fetchJsonItemDetails(marker, loadedItem.urlDetails)
                }
                (context as Activity).runOnUiThread {
                    // The info window is drawn as a snapshot image, so calling showInfoWindow
                    // again is what makes getInfoWindow run and pick up the new flag. This happens
                    // on every outcome; after a failure it redraws the loading layout.
                    getMarker(cluster).showInfoWindow()
                }
            }
            return false
        }

        /**
         * Loads the full entry for the details screen. dispatchGroupItemSingle is left once the
         * request has finished, whatever its outcome, so waiters on it run after each attempt.
         */
        internal fun fetchJsonItemDetails(marker: Marker, url: String) {
            // Callers are the notify block after a pop-up load and onInfoWindowClick when no
            // details are held yet.
            val request = Request.Builder().url(url).build()
            dispatchGroupItemSingle.enter()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    println("failed")

                    showInternetErrorDialog(marker)
                    dispatchGroupItemSingle.leave()

                }
                override fun onResponse(call: Call, response: Response) {
                    val body = response.body?.string() ?: run { dispatchGroupItemSingle.leave(); return }
                    val gson = GsonBuilder().create()
                    try {
                        // On this path and on parse failures popUpItemDetails stays null, so the
                        // next info window click requests the details again.
                        if (body.startsWith("<")) {
                            config.showCustomDialogForServerError(context as Activity)
                        }
                        else {
                            val feed =
                                gson.fromJson(body, NotdiensteMarkerItemPopUpDetailsModel::class.java)
                                    ?: return

                            val test1 = "popUpFeedDetails    " + feed.singleItem.bezeichnung
                            println(test1)

                            this@NotdiensteClusterRenderer.popUpItemDetails = null

                            // Once this is set, the next info window click opens the details
                            // activity instead of fetching.
                            popUpItemDetails = feed.singleItem
                        }
                    } catch (e: org.json.JSONException) {
                        e.printStackTrace()
                    } catch (e: java.lang.IllegalStateException) {
                        showInternetErrorDialog(marker)
                        e.printStackTrace()
                    } catch (e: com.google.gson.JsonSyntaxException) {
                        showInternetErrorDialog(marker)
                        e.printStackTrace()
                    } finally {
                        dispatchGroupItemSingle.leave()
                    }
                }
            })

        }

        /**
         * Inner class, so it reads the outer flag, popUpItem and layoutInflater at draw time.
         * getInfoWindow never returns null, so the map draws the whole window from it and does not
         * ask getInfoContents.
         */
        private inner class NotdiensteCustomClusterItemInfoView : GoogleMap.InfoWindowAdapter {
            private lateinit var clusterItemView: View

            init {
                println("NotdiensteCustomClusterItemInfoView")
                clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
            }

            // Defines the contents of the InfoWindow
            override fun getInfoWindow(marker: Marker): View? {

                // The tag is the item stored in onClusterItemRendered; the title comparison only
                // picks which log line prints.
                val item = marker.tag as NotdiensteClusterItem

                if (marker.title == item.title) {
                    println("getInfoWindow 1")
                } else {
                    println("getInfoWindow 3")
                }

                if (refreshInfoWindowFlag) {

                    println("return true")
                    // A fresh layout is inflated on every draw, so text set for an earlier item
                    // does not carry over.
                    clusterItemView = layoutInflater.inflate(R.layout.marker_info_window_no_image, null)
                    
                    val markerTitleTextView = clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)
                    val markerStreetTextView = clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView)
                    val markerRegionTextView = clusterItemView.findViewById<TextView>(R.id.info_window_pop_up_marker_region_textView)
                    val markerRightImageView = clusterItemView.findViewById<ImageView>(R.id.info_window_pop_up_marker_with_image_right_imageView)

                    markerRightImageView.setImageResource(R.drawable.ic_chevron_right_24dp)
                    // The chevron becomes a 33 dp square, and the -10 dp top padding pulls its
                    // image upward.
                    markerRightImageView.layoutParams.height = HelperDate().dpsToPixels(context as AppCompatActivity, 33)
                    markerRightImageView.layoutParams.width = HelperDate().dpsToPixels(context as Activity, 33)
                    markerRightImageView.setPadding(0,  helper.dpsToPixels(context as Activity,-10) , 0, 0)

                    markerRightImageView.requestLayout()


                    // If the flag is true but popUpItem is null, the text views keep whatever text
                    // the layout defines.
                    if (popUpItem != null) {
                        println("popUpItem != null")

                            markerTitleTextView.setText(popUpItem!!.bezeichnung)
                            markerStreetTextView.setText(popUpItem!!.strasse)
                            markerRegionTextView.setText(popUpItem!!.plz + " " + popUpItem!!.ort)

                    }
                } else {
                    clusterItemView = layoutInflater.inflate(R.layout.marker_load_info_window, null)
                    println("return ")

                }
                return clusterItemView
            }

            override fun getInfoContents(marker: Marker): View? {
                return null
            }
        }

        /**
         * Every single item is drawn with the default azure pin instead of a custom icon.
         */
        override fun onBeforeClusterItemRendered(
            item: NotdiensteClusterItem,
            markerOptions: MarkerOptions?
        ) {
            super.onBeforeClusterItemRendered(item, markerOptions)
            markerOptions!!.icon(
                    BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_AZURE
                    )
                )
        }

        override fun onClusterItemRendered(
            clusterItem: NotdiensteClusterItem,
            marker: Marker?
        ) {
            println("onClusterItemRendered")
            // The item is stored in the tag so getInfoWindow and onInfoWindowClick can cast it
            // back.
            marker!!.tag = clusterItem
        }

        /**
         * Returning true consumes the click, so the library's default camera move on a cluster
         * does not run and the zoom below is the only one.
         */
        override fun onClusterClick(cluster: Cluster<NotdiensteClusterItem>?): Boolean {

            dispatchGroupItemSingle.notify {
                this.loadingInfoWindowViewFlag = false
            }

            if (!loadingInfoWindowViewFlag) {

                if (cluster == null) {
                    return false
                }

                val builder = LatLngBounds.builder()
                for (item in cluster.items) {
                        builder.include(item.position)
                    }

                val bounds = builder.build()

                try {
                    // Example: items on two nearby streets give bounds covering both, shown with a
                    // 100 px margin. A failure of the bounds update, such as before the map has
                    // been laid out, is only printed.
                    this.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return true
        }

        override fun onInfoWindowClick(marker: Marker) {
            // This reads the outer clusterItemView inflated in assignViews, used only for its
            // context in the null check.
            val view = clusterItemView
            val context = view.context
            val item = marker.tag as NotdiensteClusterItem
            if (context != null && item != null) {
              if (popUpItemDetails != null) {
                  val intent = Intent(this.context, NotdiensteSingleItemDetailsActivity::class.java)
                  // The record travels under the key "NOTDIENSTE_ITEM", which requires the entity
                  // to be Serializable at runtime.
                  intent.putExtra("NOTDIENSTE_ITEM", popUpItemDetails as Serializable)
                  this.context.startActivity(intent)

                  Log.e("toast reform", popUpItemDetails!!.bezeichnung.toString())
              } else {
                 try {
                     // The details request is retried with detailsUrl; a later click after it
                     // completes opens the details screen.
                     fetchJsonItemDetails(marker, detailsUrl)
                 } catch (e: Exception) {
                     e.printStackTrace()
                 }

              }
            }
        }

    /**
     * Shows a yes/no dialog built from the MainConfig texts; an error while showing it is printed
     * and the listener is still attached.
     */
    private fun showInternetErrorDialog(marker: Marker) {
        val yesNoDialog = CustomAlertDialogFragment.newInstance(
            mainConfig.alertInternetBrokenServicesTitle,
            mainConfig.alertInternetBrokenServicesMessage,
            "",
            mainConfig.internetBrokenServicesActionTitleTwo,
            1,
        )

        try {
            yesNoDialog.show((context as AppCompatActivity).supportFragmentManager, "yesNoAlert")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())

        }

        // The listener is attached after show; choosing yes re-opens this marker's info window,
        // and no does nothing.
        yesNoDialog.setOnYesNoClick(object: CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() {
                marker.showInfoWindow()
            }

            override fun onNoClicked() {
            }
        })
    }

        /**
         * The init block comes last in the class body, so every property initializer above has run
         * before assignViews. The generator and inflater are then replaced by ones built on the
         * application context, and the info window adapter's later inflations use this inflater.
         * mContext has no initializer, so it must be assigned here.
         */
        init {
            assignViews()
            clusterIconGenerator = IconGenerator(context.applicationContext)
            layoutInflater = LayoutInflater.from(context.applicationContext)
            mContext = context.applicationContext
        }
    }
