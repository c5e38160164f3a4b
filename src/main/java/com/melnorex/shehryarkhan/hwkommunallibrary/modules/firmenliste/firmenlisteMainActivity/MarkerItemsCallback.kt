/*
 * Handles the HTTP reply that carries the company map markers. Each parsed location entity is
 * copied into firmenMarkerItems and turned into a MarkerOptions with its coordinates and
 * bezeichnung in markerList. On the UI thread, if the map exists, the cluster manager is set up
 * and the camera is fitted to the markers. The DispatchGroup passed in is left on failure, on an
 * HTML reply, on a null parse, after success and in each catch block, so a waiting caller can
 * continue.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.markersMap.FirmenLocationDataModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

class MarkerItemsCallback(private val activity: FirmenlisteMainActivity,
                          private val completion: DispatchGroup) : Callback {
    /**
     * A network failure shows the error dialog and still leaves the group.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
        completion.leave()
    }

    override fun onResponse(call: Call, response: Response) {

        val robj = response.body?.string()
        robj?.let {
            val gson = GsonBuilder().create()
            gson?.let {
                try {
                    if (robj.startsWith("<")) {
                        activity.config.showCustomDialogForServerError(activity)
                        completion.leave()
                    } else {
                        // A null parse result leaves the group and returns.
                        val mutableData:FirmenLocationDataModel = it.fromJson(robj, FirmenLocationDataModel::class.java) ?: run {
                            completion.leave()
                            return
                        }

                        // Both lists are cleared first so they hold only this reply, and index i
                        // in markerList matches index i in firmenMarkerItems.
                        activity.firmenMarkerItems.clear()
                        activity.markerList.clear()

                        for (i in mutableData.itemsEntity.indices) {

                            activity.firmenMarkerItems.add(mutableData.itemsEntity[i])

                            println("firmen location    ${activity.firmenMarkerItems.size}")
                            println("markers    ${activity.firmenMarkerItems[i]!!.bezeichnung}")

                            activity.markerList.add(MarkerOptions().position(LatLng(activity.firmenMarkerItems[i]!!
                                    .lat.toDouble(), activity.firmenMarkerItems[i]!!.lng.toDouble()))
                                    .title(activity.firmenMarkerItems[i]!!.bezeichnung))

                        }

                        activity.runOnUiThread {
                            // Without a ready map, onMapReady sets up the clusters from these lists.
                            if (activity.mMap == null) return@runOnUiThread
                            activity.setUpClusterManager()

                            // LatLngBounds.Builder.build throws when no points were included, so
                            // the camera is fitted only when there is at least one marker and the
                            // map view height is above 1.
                            if (!activity.markerList.isEmpty() && activity.mainConfig.firmenMapViewHeight > 1) {
                                val builder: LatLngBounds.Builder = LatLngBounds.Builder()
                                for (m in activity.markerList) builder.include(m.position)

                                val bounds: LatLngBounds = builder.build()

                                var padding: Int = 200 // offset from edges of the map in pixels
                                var cu: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
                                activity.mMap!!.moveCamera(cu)
                            }

                        }
                        // The UI block above is only posted from this OkHttp thread, so the flag
                        // can be set and the group left before the camera move runs.
                        activity.markersJsonFetchCompletionFlag = true
                        // An HTML error reply or a caught exception leaves the group in its own
                        // branch.
                        completion.leave()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    completion.leave()
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    activity.showInternetErrorDialog()
                    completion.leave()
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    activity.showInternetErrorDialog()
                    completion.leave()
                }
            }
        }
    }

}
