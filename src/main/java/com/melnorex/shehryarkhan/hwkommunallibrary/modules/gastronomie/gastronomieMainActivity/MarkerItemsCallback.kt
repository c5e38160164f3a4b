/*
 * Parses the gastronomie marker JSON from an OkHttp response. It replaces the activity's marker
 * items and MarkerOptions with the new set and posts MarkerItemsResponseRunnable to the UI thread.
 * onFailure, the HTML branch, a null parse, the success branch and each of the three catch blocks
 * call dispatchGroup.leave() once each, which lets a waiter on the group continue.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.gastronomieMarkersModel.GastronomieLocationDataModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

class MarkerItemsCallback(val activity: GastronomieMainActivity, private val dispatchGroup: DispatchGroup): Callback {
    /**
     * A network failure shows the general internet error dialog and still leaves the group.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
        dispatchGroup.leave()
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.body != null) {
            val body = response.body!!.string()
            val gson = GsonBuilder().create()
            try {
                // An HTML reply is reported as a server error, and dispatchGroup.leave() is
                // called on this path too.
                if (body.startsWith("<")){
                    activity.config.showCustomDialogForServerError(activity)
                    dispatchGroup.leave()
                } else {
                    // A null parse result leaves the group and returns.
                    val mGastronomieLocationDataModels = gson.fromJson(body, GastronomieLocationDataModel::class.java) ?: return dispatchGroup.leave()
                    // Both lists are cleared so a refresh replaces markers rather than adding to
                    // them; afterwards markerList[i] is built from gastronomieMarkerItems[i].
                    activity.gastronomieMarkerItems.clear()
                    activity.markerList.clear()
                    for (i in 0 until mGastronomieLocationDataModels.itemsEntity.size){
                        //ADD GASTRONOMIE START LOCATION AND MARKERS TO FIND THEM ON MAP
                        activity.gastronomieMarkerItems.add(mGastronomieLocationDataModels.itemsEntity[i])
                        println("gastronomie location    ${activity.gastronomieMarkerItems.size}")
                        // Indexing by i gives the item just added only because the list was
                        // cleared above.
                        println("markers    ${activity.gastronomieMarkerItems[i]!!.bezeichnung}")
                        val gastronomieMarker = LatLng(activity.gastronomieMarkerItems[i]!!.lat.toDouble(), activity.gastronomieMarkerItems[i]!!.lng.toDouble())
                        val gastronomieMarkerOptions= MarkerOptions().position(gastronomieMarker).title(activity.gastronomieMarkerItems[i]!!.bezeichnung)
                        activity.markerList.add(gastronomieMarkerOptions)
                    }
                    // Posted after the loop has finished, so the runnable reads the complete
                    // markerList.
                    activity.runOnUiThread(MarkerItemsResponseRunnable(callback = this))
                    // The flag is set only after a successful parse; an exception skips it, and
                    // the catch blocks leave the group.
                    activity.markersJsonFetchCompletionFlag = true
                    dispatchGroup.leave()
                }

            } catch (exception: JSONException) {
                exception.printStackTrace()
                dispatchGroup.leave()
            } catch (exception: IllegalStateException) {
                exception.printStackTrace()
                activity.showInternetErrorDialog()
                dispatchGroup.leave()
            }  catch (exception: JsonSyntaxException) {
                exception.printStackTrace()
                activity.showInternetErrorDialog()
                dispatchGroup.leave()
            }
        }
    }
}
