/*
 * Handles the marker-list response for GeoMapIMainActivity. It parses the JSON into
 * GeoMapIDataModel, rebuilds the activity's geoMapIMarkerItems and markerList, then on the UI
 * thread sets up clustering and fits the camera to all markers. Every outcome, whether failure,
 * empty body, markup, parse error or success, ends with exactly one dispatchGroup.leave() call.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.util.Log
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

class GeoMapIMarkerItemsCallback(private val activity: GeoMapIMainActivity, private val dispatchGroup: DispatchGroup) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
        dispatchGroup.leave()
    }


    override fun onResponse(call: Call, response: Response) {

        // These early exits sit outside the try, so the finally block does not run and leave() is
        // called here instead.
        val body : String = response.body?.string() ?: run { dispatchGroup.leave(); return }
        val gson = GsonBuilder().create() ?: run { dispatchGroup.leave(); return }
        try {
            if (body.startsWith("<")){
                activity.config.showCustomDialogForServerError(activity)
            }else {
                // This return is inside the try, so the finally block still calls leave().
                val jsonFeed = gson.fromJson(body, GeoMapIDataModel ::class.java) ?: return
                // Both lists are cleared before refilling so they reflect only this response. A
                // markup or unparsable body skips this step, and the previous markers stay.
                activity.geoMapIMarkerItems.clear()
                activity.markerList.clear()

                // geoMapIMarkerItems gets every item, while markerList gets only items with
                // coordinates, so the two lists can differ in length and their indices need not
                // match.
                for (i in jsonFeed.itemsEntity.indices) {
                    activity.geoMapIMarkerItems.add(jsonFeed.itemsEntity[i])

                    println("geoMapI location    " + activity.geoMapIMarkerItems.size)
                    println("markers    " + activity.geoMapIMarkerItems[i]!!.bezeichnung)
                    val data = activity.geoMapIMarkerItems[i]!!.data
                    if (data != null && data.coordsEntity.isNotEmpty()) {
                        Log.e("error", "success in geoMaoI")
                        // Only the first coordinate of an item places its marker; items with an
                        // empty coordsEntity get no marker.
                        activity.markerList.add(MarkerOptions()
                            .position(LatLng(data.coordsEntity[0].lat, data.coordsEntity[0].lng))
                            .title(activity.geoMapIMarkerItems[i]!!.bezeichnung))
                    } else {
                        Log.e("error", "no data in geoMaoI")
                    }
                }
                activity.runOnUiThread {
                    // Without a ready map, onMapReady sets up the clusters from these lists.
                    if (activity.mMap == null) return@runOnUiThread
                    activity.setUpClusterManager()

                    if (activity.markerList.isNotEmpty()) {
                        // The bounds grow to enclose every marker; for example, markers at (52.0,
                        // 13.0) and (52.5, 13.4) give a box with those two points as corners.
                        val builder = LatLngBounds.builder()
                        for (m in activity.markerList) {
                            builder.include(m.position)
                        }
                        val bounds = builder.build()

                        // The padding is in pixels and is kept clear between the bounds and each
                        // map edge.
                        val padding = 200
                        val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
                        activity.mMap!!.moveCamera(cu)
                    }
                    else{
                        // A response with no placeable items leaves the camera where it is and
                        // shows the snackbar instead.
                        activity.noMoreItemsSnackBar()
                    }
                }
            }
        }catch (e: JSONException){
            e.printStackTrace()
        }catch (e: IllegalStateException){
            e.printStackTrace()
            activity.showInternetErrorDialog()
        }catch (e: JsonSyntaxException){
            e.printStackTrace()
            activity.showInternetErrorDialog()
        }finally {
            // leave() runs once for every response, parsed or not, so a waiting group is released.
            dispatchGroup.leave()
        }
    }

}
