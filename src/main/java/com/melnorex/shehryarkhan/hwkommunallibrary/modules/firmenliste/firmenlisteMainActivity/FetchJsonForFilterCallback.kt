/*
 * Handles the response to a filtered company-list request. Gson parses the body into
 * FirmenDataModel. On the UI thread, the items are appended to activity.firmenItems, the existing
 * adapter is notified, and the empty-state views are set from the result. Unlike the refresh
 * callback, it keeps the current adapter, never touches the swipe spinner or a dispatch group, and
 * dismisses the loading view once the result is shown. A body starting with "<" shows the
 * server-error dialog, and a network failure shows the connection dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.app.Activity
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import org.json.JSONException
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class FetchJsonForFilterCallback(private val activity: FirmenlisteMainActivity) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }

    override fun onResponse(call: Call, response: Response) {

        val body = response.body ?: return
        val data = body.string() ?: return
        val gson = GsonBuilder().create() ?: return


        try {
            if (data.startsWith("<")) {
                activity.config.showCustomDialogForServerError(activity as Activity)
            }
            else {
                val feed = gson.fromJson(
                    data,
                    FirmenDataModel::class.java
                ) ?: return


                activity.runOnUiThread {
                    for (i in 0 until feed.itemsEntity.size) {
                        // New items are appended on the UI thread to whatever the list already
                        // holds, so it is expected to be emptied before this request.
                        activity.firmenItems.add(feed.itemsEntity[i])
                    }

                    try {
                        // The range starts at 0 and spans the whole list: 5 fetched items added to
                        // an empty list insert positions 0 to 4. An adapter error is only logged,
                        // so the empty-state and completion steps still run.
                        activity.adapter.notifyItemRangeInserted(0, activity.firmenItems.size)
                        activity.adapter.setLoaded()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // No results disable pull-to-refresh and show the no-items text; any results
                    // re-enable it and hide that text.
                    if (feed.itemsEntity.isEmpty()) {
                        val fun_initSwipeLayout = activity.findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer)
                        fun_initSwipeLayout.isEnabled = false

                        activity.noItemsFetchedTextView.visibility = View.VISIBLE
                    }

                    else {
                        val fun_initSwipeLayout = activity.findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer)
                        fun_initSwipeLayout.isEnabled = true

                        activity.noItemsFetchedTextView.visibility = View.GONE
                    }
                    // Unlike the first-load callback, the flag and the loading view are updated
                    // inside the posted block, after the list and views.
                    activity.itemsJsonFetchCompletionFlag = true
                    activity.dismissLoadingView()


                }

            }


        } catch (error: JSONException) {
            // Only a parsed feed dismisses the loading view; these catches just log, and the Gson
            // ones also show the connection dialog.
            error.printStackTrace()
        } catch (error: IllegalStateException) {
            error.printStackTrace()
            activity.showInternetErrorDialog()
        }catch (error: JsonSyntaxException) {
            error.printStackTrace()
            activity.showInternetErrorDialog()
        }

    }

}
