/*
 * Turns the marker-list response into map markers. Gson parses the body into a data model, and the
 * activity's item and marker-option lists are rebuilt from it. Then, on the UI thread, the cluster
 * manager is set up and the camera is fitted to all markers. Error pages and parse errors show
 * dialogs. The dispatch group passed in is left once a parsed or rejected response has been
 * handled, and also in onFailure, so whatever waits on the group resumes after the fetch.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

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

class MarkerItemsCallback(private val activity: GeoMapIIMainActivity, private val dispatchGroup: DispatchGroup) : Callback {
    override fun onResponse(call: Call, response: Response) {
        response.body?.let {
            val responseString: String? = it.string()
            responseString?.let { responseText ->
                val gson = GsonBuilder().create()
                gson?.let { _ ->
                    try {
                        // an HTML body means the server returned an error page
                        if (responseText.startsWith("<")) {
                            activity.config.showCustomDialogForServerError(activity)
                        } else {
                            val repositoryGetData = gson.fromJson(responseText, GeoMapIIDataModel::class.java)
                            repositoryGetData?.let { dataModel ->
                                activity.geoMapIIMarkerItems.clear()
                                activity.markerList.clear()
                                val itemCount = dataModel.itemsEntity.size
                                for (i in 0 until itemCount) {

                                    activity.geoMapIIMarkerItems.add(dataModel.itemsEntity[i])
                                    println("geoMapI location    " + activity.geoMapIIMarkerItems.size)


                                    // Index i is the item that was just added, which holds only
                                    // because the list was cleared before the loop and grows by
                                    // one each pass.
                                    val tourLoc = activity.geoMapIIMarkerItems[i]!!
                                    println("markers    " + tourLoc.bezeichnung)

                                    val coord = tourLoc.data.coordsEntity

                                    // Only the first coordinate positions the marker; an item with
                                    // no coordinates gets no marker.
                                    if (coord.isEmpty()) continue
                                    val tLat = coord[0].lat
                                    val tLng = coord[0].lng

                                    val latLng = LatLng(tLat, tLng)
                                    // markerList can end up shorter than geoMapIIMarkerItems: with
                                    // three items where one has no coordinates, it holds two
                                    // markers while the item list holds three.
                                    activity.markerList.add(MarkerOptions().position(latLng).title(tourLoc.bezeichnung))

                                }
                                activity.runOnUiThread {
                                    // Without a ready map, onMapReady sets up the clusters from these lists.
                                    if (activity.mMap == null) return@runOnUiThread

                                    activity.setUpClusterManager()
                                    if (activity.markerList.isNotEmpty()) {
                                        // The bounds include every marker position, so the camera
                                        // move shows all of them, with 200 pixels of padding
                                        // around the bounds.
                                        val builder = LatLngBounds.builder()
                                        for (marker in activity.markerList) {
                                            builder.include(marker.position)
                                        }
                                        val updatedBounds = CameraUpdateFactory.newLatLngBounds(builder.build(), 200)
                                        activity.mMap!!.moveCamera(updatedBounds)
                                    } else {
                                        // An empty marker list leaves the camera where it is and
                                        // shows the snackbar. This happens when nothing matched or
                                        // when no item has coordinates.
                                        activity.noMoreItemsSnackBar()
                                    }


                                }
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                        activity.showInternetErrorDialog()
                    } catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        activity.showInternetErrorDialog()
                    } finally {
                        // The group is left once every response, error page and parse error
                        // included.
                        dispatchGroup.leave()
                    }
                }
            }
        }
    }

    /**
     * Network failures leave the group too, so a failed request does not keep it waiting.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
        dispatchGroup.leave()

    }
}
