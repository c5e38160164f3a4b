/*
 * Handles the reply to a filtered request. It appends the parsed items to abfallItems on the UI
 * thread, notifies the existing adapter and marks it loaded. An empty feed then shows the no-items
 * text and disables swipe-to-refresh, and any other feed hides the text and enables swiping. An
 * HTML body shows the server-error dialog; parse errors and network failures show the internet
 * error dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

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

class FetchJsonForFilterCallback(private val activity: AbfallMainActivity) : Callback  {
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // A missing body or a null feed ends the call with no dialog and no change to the list.
        val responseData: String = response.body?.string() ?: return
        val gson = GsonBuilder()
            .create()
        try {
            run {
                // An HTML body means the server answered with an error page
                if (responseData.startsWith("<")) {
                    activity.config.showCustomDialogForServerError(activity)
                } else {
                    val feed =
                        gson.fromJson(responseData, AbfallDataModel::class.java)
                            ?: return
                    activity.runOnUiThread {
                        // The items are added on the UI thread, together with the notification,
                        // so the list never holds rows the adapter has not been told of.
                        for (i in feed.itemsEntity.indices) {

                            activity.abfallItems.add(feed.itemsEntity[i])
                        }
                        // The reported range runs from position 0 to the full list size, so the
                        // list is expected to be empty before this reply; with 3 new items that
                        // gives (0, 3).
                        activity.adapter.notifyItemRangeInserted(0, activity.abfallItems.size)
                        activity.adapter.setLoaded()
                        // Unlike the refresh path, this callback leaves the swipe spinner as it
                        // is.
                        if (feed.itemsEntity.isEmpty()) {
                            val swipeRefreshLayout: SwipeRefreshLayout = activity.findViewById(R.id.abfall_swipeContainer)
                            swipeRefreshLayout.isEnabled = false
                            activity.noItemsFetchedTextView.visibility = View.VISIBLE
                        } else {
                            val swipeRefreshLayout: SwipeRefreshLayout = activity.findViewById(R.id.abfall_swipeContainer)
                            swipeRefreshLayout.isEnabled = true
                            activity.noItemsFetchedTextView.visibility = View.GONE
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
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }
}
