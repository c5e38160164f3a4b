/*
 * Handles the HTTP response of the map marker fetch. Gson parses the JSON body, and the activity's
 * marker item list and marker options list are rebuilt so that only entries dated today get a map
 * marker. The map bounds are then updated on the UI thread. Network failures and some parse errors
 * bring up the activity's internet error dialog, and both the failure and response paths call
 * dispatchGroup.leave() so that a waiter on the group can go on.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity.notdiensteMarkersModel.NotdiensteLocationDataModel
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

internal class JsonFetchMarkerItemsCallback(private val activity: NotdiensteMainActivity, private val dispatchGroup: DispatchGroup) : Callback {
    /**
     * A failed request offers a retry through the error dialog, whose yes button runs the fetches
     * again.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
        dispatchGroup.leave()
    }

    override fun onResponse(call: Call, response: Response) {
        // string() reads the whole body. A null body skips everything below.
        val jsonData = response.body?.string()
        jsonData?.let {
            val gson = GsonBuilder().create()
            gson?.let {
                try {
                    // An HTML body means the server answered with an error page
                    if (jsonData.startsWith("<")) {
                        activity.config.showCustomDialogForServerError(activity)
                    } else {
                        val locationData: NotdiensteLocationDataModel? = gson.fromJson(jsonData, NotdiensteLocationDataModel::class.java)
                        locationData?.let {
                            // Both lists are cleared first, so a repeated fetch rebuilds them
                            // instead of appending.
                            activity.notdiensteMarkerItems!!.clear()
                            activity.markerList.clear()
                            var timestamp: Long?
                            val calendar = Calendar.getInstance()
                            val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
                            // Today and each entry's start are both turned into an MM/dd/yyyy
                            // string and back into a timestamp, so any two times on the same day
                            // compare equal.
                            val currentTimestamp = activity.helper.getStringToTimestampFormat(simpleDateFormat.format(calendar.time))
                            val itemSize = locationData.itemsEntity.size
                            var index = 0
                            while (index < itemSize) {
                                // von holds seconds, and Date expects milliseconds. For example,
                                // von 3600 becomes 3,600,000 ms.
                                val date = Date(locationData.itemsEntity[index].von!!.toLong() * 1000)
                                timestamp = activity.helper.getStringToTimestampFormat(simpleDateFormat.format(date))
                                // Only today's entries get a marker; others keep their slot as null
                                if (currentTimestamp == timestamp) {
                                    // Each pass adds exactly one element, either an item or null,
                                    // so notdiensteMarkerItems[index] is the entry just added and
                                    // positions match itemsEntity.
                                    activity.notdiensteMarkerItems!!.add(locationData.itemsEntity[index])
                                    println("notdienste location    " + activity.notdiensteMarkerItems!!.size)
                                    println("markers    " + activity.notdiensteMarkerItems!![index]!!.bezeichnung)
                                    activity.markerList.add(MarkerOptions()
                                            .position(LatLng(activity.notdiensteMarkerItems!![index]!!.lat!!.toDouble(), activity.notdiensteMarkerItems!![index]!!.lng!!.toDouble())).title(activity.notdiensteMarkerItems!![index]!!.bezeichnung))
                                } else {
                                    activity.notdiensteMarkerItems!!.add(null)
                                }
                                index++
                            }
                            // The completion flag is set right after the bounds runnable is
                            // posted, not after it runs.
                            activity.runOnUiThread(MarkerBoundsRunnable(activity))
                            activity.markersJsonFetchCompletionFlag = true
                        }
                    }
                } catch (e: JSONException) {
                    // A JSONException is only printed and shows no dialog.
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    // IllegalStateException and JsonSyntaxException both show the error dialog as
                    // well as printing the trace.
                    activity.showInternetErrorDialog()
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    activity.showInternetErrorDialog()
                    e.printStackTrace()
                } finally {
                    // The group is left once every response, error page and parse error included.
                    dispatchGroup.leave()
                }
            }
        }

    }

}
