/*
 * Handles the response to a filtered query. Parsed items are appended to the activity's
 * gastronomieItems on the UI thread, and the existing activity.adapter is notified rather than
 * replaced. It then enables or disables the swipe container and shows or hides the no-items text,
 * depending on whether the filter matched anything. It clears nothing itself and touches no
 * spinner or dispatch group; on any error path it only shows a dialog or logs a trace.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

class FetchJsonForFilterCallback(activity: GastronomieMainActivity): Callback {

    private val activity = activity

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (body != null) {
            val responseString = body.string()

            val gsonBuilder = GsonBuilder()
            val gson = gsonBuilder.create()
            try {
                // An HTML page from the server shows the server error dialog and skips parsing.
                if (responseString.startsWith("<")){
                    activity.config.showCustomDialogForServerError(activity)
                }
                else {
                    // A null result from an empty body returns before any UI change.
                    val gastronomieFeed = gson.fromJson(responseString, GastronomieDataModel::class.java) ?: return
                    // The items are added on the UI thread, together with the adapter notification.
                    activity.runOnUiThread(Runnable {
                    val itemIterator = gastronomieFeed.itemsEntity.size
                    for (i in 0..itemIterator - 1) {
                        activity.gastronomieItems.add(gastronomieFeed.itemsEntity[i])
                    }

                        try {
                            // The range starts at 0 and spans the full list, which matches the new
                            // rows when the list was empty before: 8 matches give
                            // notifyItemRangeInserted(0, 8).
                            activity.adapter.notifyItemRangeInserted(0, activity.gastronomieItems.size)
                            activity.adapter.setLoaded()
                        }
                        catch (e: Exception){
                            e.printStackTrace()
                        }
                        // No matches disables pull-to-refresh and shows the no-items text; one or
                        // more matches reverse both.
                        if (gastronomieFeed.itemsEntity.isEmpty()) {
                            val swipeRefreshLayout: SwipeRefreshLayout = activity.findViewById(R.id.gastronomie_swipeContainer) as SwipeRefreshLayout
                            swipeRefreshLayout.isEnabled = false
                            activity.noItemsFetchedTextView.visibility = View.VISIBLE
                        }
                        else{
                            val swipeRefreshLayout: SwipeRefreshLayout = activity.findViewById(R.id.gastronomie_swipeContainer) as SwipeRefreshLayout
                            swipeRefreshLayout.isEnabled = true
                            activity.noItemsFetchedTextView.visibility = View.GONE
                        }
                    }
                    )
                }
            }

            catch (e: JSONException) {
                e.printStackTrace()
            }
            catch (e: IllegalStateException){
                e.printStackTrace()
                activity.showInternetErrorDialog()
            }
            catch (e: JsonSyntaxException){
                e.printStackTrace()
                activity.showInternetErrorDialog()
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }
}
