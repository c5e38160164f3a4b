/*
 * Turns the markers reply into cluster input for the map. On OkHttp's callback thread, a parsed
 * response rebuilds vereinsMarkerItems and markerList in step: one MarkerOptions per entry, placed
 * at its lat/lng and titled with bezeichnung. It then posts to the UI thread to set up the cluster
 * manager and, when the configured map view height is above 1, to fit the camera to all markers.
 * Calling leave() on the DispatchGroup marks this fetch as finished for whoever joined it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity.vereinsMarkersModel.VereinsLocationDataModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

/**
 * Loads the map markers. Only a parsed, non-null response sets markersJsonFetchCompletionFlag.
 * Every failure and every response, including a null body, an HTML reply or a caught parse error,
 * leaves dispatchGroup once.
 */
class VereinsMarkerItemsCallback(private val activity: VereinsMainActivity,
                               private val dispatchGroup: DispatchGroup
):Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")

        activity.showInternetErrorDialog()
        dispatchGroup.leave()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {

        val responseString = response.body?.string()

        if (responseString != null){
            val gson = GsonBuilder().create()

            if (gson != null){
                try {
                    if (responseString.startsWith("<")){
                        activity.config.showCustomDialogForServerError(activity)
                    }else{
                        val vereins = gson.fromJson(responseString, VereinsLocationDataModel::class.java)

                        if (vereins != null ){
                            // Both lists are cleared first, so a refetch replaces the markers
                            // instead of appending, and index i in vereinsMarkerItems matches
                            // index i in markerList.
                            activity.vereinsMarkerItems.clear()
                            activity.markerList.clear()
                            for(i in vereins.itemsEntity.indices){
                                activity.vereinsMarkerItems.add(vereins.itemsEntity[i])
                                println("vereins location    " + activity.vereinsMarkerItems.size)
                                println("markers" + "    " + activity.vereinsMarkerItems[i]!!.bezeichnung)

                                val location = LatLng(activity.vereinsMarkerItems[i]!!.lat.toDouble(), activity.vereinsMarkerItems[i]!!.lng.toDouble())
                                val options = MarkerOptions().position(location).title(activity.vereinsMarkerItems[i]!!.bezeichnung)

                                activity.markerList.add(options)
                            }

                            // Clustering and camera calls are posted because GoogleMap objects are
                            // used on the main thread.
                            activity.runOnUiThread(object :Runnable{
                                override fun run() {
                                    // Without a ready map, onMapReady sets up the clusters from
                                    // these lists.
                                    if (activity.mMap == null) return
                                    activity.setUpClusterManager()
                                    if (activity.markerList.isNotEmpty()){
                                        // The camera is fitted only when vereinMapViewHeight is
                                        // above 1; otherwise markers are clustered but the camera
                                        // stays put.
                                        if(activity.mainConfig.vereinMapViewHeight > 1){

                                            val builder = LatLngBounds.builder()
                                            for (marker: MarkerOptions in activity.markerList){
                                                builder.include(marker.position)
                                            }


                                            // The bounds are padded by 200 pixels on each side; a
                                            // single marker gives zero-size bounds centred on it.
                                            val cu = CameraUpdateFactory.newLatLngBounds(builder.build(),200)
                                            activity.mMap!!.moveCamera(cu)
                                        }
                                    }

                                }
                            })

                            // The flag is set on the callback thread right after posting, so it
                            // can read true before the posted cluster setup has run.
                            activity.markersJsonFetchCompletionFlag = true
                        }




                    }




                }catch (jsonException: JSONException){
                    jsonException.printStackTrace()
                }catch (npException: IllegalStateException){
                    activity.showInternetErrorDialog()
                    npException.printStackTrace()
                }catch (jseException: JsonSyntaxException){
                    activity.showInternetErrorDialog()
                    jseException.printStackTrace()
                }
            }
        }
        // Placed after the if blocks rather than inside them, so the null-body and HTML paths
        // reach it too.
        dispatchGroup.leave()


    }
}
