/*
 * Reloads the club list for swipe-to-refresh. run() empties the activity's item list and tells the
 * adapter, then enqueues an OkHttp request for the page that limitStart and limitAmount describe.
 * The callback parses the body with Gson into VereinsDataModel. On the UI thread it refills
 * vereinsItems, notifies the adapter, stops the spinner, and sets the swipe container and the
 * no-items text by whether the feed is empty. The local endRefresh() serves every early exit after
 * the request, so the spinner stops and the DispatchGroup is left from one place.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import java.io.IOException
import java.util.logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

/* SwipeToRefresh doRefresh Function */
internal class DoRefreshRunnable(private val activity: VereinsMainActivity, private val dispatchGroup: DispatchGroup) : Runnable {

    override fun run() {

        // The count is read before clear() so the removal notice covers the old rows. With 30
        // items shown, this calls notifyItemRangeRemoved(0, 30).
        val lastPosition = activity.vereinsItems.size
        activity.vereinsItems.clear()

        // If the adapter throws here, run() returns before any request is built or sent.
        try {
            activity.adapter.notifyItemRangeRemoved(0, lastPosition)
        } catch (e: Exception) {
            Log.e("Exception", e.toString())
            return
        }

        // The URL is built by the activity's config from the current limitStart and limitAmount,
        // so the refresh requests whatever window those two fields hold at this moment.
        val vereinsLimitedItemUrl = activity.config.vereinsUrl(activity.limitStart, activity.limitAmount)

        // The URL is logged at warning level through java.util.logging, under the activity's class
        // name.
        Logger.getLogger(activity.javaClass.name).warning(vereinsLimitedItemUrl)

        val request = Request.Builder()
                .url(vereinsLimitedItemUrl)
                .build()

        // enqueue delivers the callback on an OkHttp worker thread, which is why every view change
        // below is posted with runOnUiThread.
        activity.client.newCall(request).enqueue(object : Callback {

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {

                // Without a response body nothing below runs, so neither the spinner nor the
                // dispatch group is touched.
                response.body?.string()?.let { bodyString ->
                    val gson = GsonBuilder()
                            .create()
                    gson?.let {

                        // Failures are handled differently by type. A JSONException is only
                        // logged, while an IllegalStateException or JsonSyntaxException also shows
                        // the internet error dialog. All three then end the refresh.
                        try {

                            // A body starting with '<' is taken as markup rather than JSON. The
                            // server error dialog is shown and no parse is tried.
                            if (bodyString.startsWith("<")) {
                                activity.config.showCustomDialogForServerError(activity)
                                endRefresh()
                            } else {
                                // A null parse result clears the refresh spinner and leaves the
                                // dispatch group too.
                                val feed = gson.fromJson(bodyString, VereinsDataModel::class.java) ?: return endRefresh()

                                activity.runOnUiThread {
                                    // Added on the UI thread, so no layout pass sees them before
                                    // the adapter does.
                                    for (i in feed.itemsEntity.indices) {
                                        activity.vereinsItems.add(feed.itemsEntity[i])
                                    }
                                    try {
                                        // run() cleared the list before the request, so this range
                                        // covers the items just added. For example, 20 parsed
                                        // items give notifyItemRangeInserted(0, 20).
                                        activity.adapter.notifyItemRangeInserted(0, activity.vereinsItems.size)
                                        activity.adapter.setLoaded()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    activity.swipeToRefreshLayout.isRefreshing = false
                                    // An empty page disables pull-to-refresh and shows the
                                    // no-items text. A non-empty page re-enables it and hides the
                                    // text.
                                    if (feed.itemsEntity.isEmpty()) {
                                        val swipeRefresh = activity.findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
                                        swipeRefresh.isEnabled = false
                                        accessNoItemsFetchedTextView(activity).visibility = View.VISIBLE
                                    } else {
                                        val swipeRefresh = activity.findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
                                        swipeRefresh.isEnabled = true
                                        accessNoItemsFetchedTextView(activity).visibility = View.GONE
                                    }
                                    // Set only after the list and the views have been updated on
                                    // the UI thread.
                                    activity.itemsJsonFetchCompletionFlag = true
                                    // The dispatch group is left on this success path as on
                                    // every failed one.
                                    dispatchGroup.leave()
                                }
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            endRefresh()
                        } catch (e: IllegalStateException) {
                            activity.showInternetErrorDialog()
                            e.printStackTrace()
                            endRefresh()
                        } catch (e: JsonSyntaxException) {
                            activity.showInternetErrorDialog()
                            e.printStackTrace()
                            endRefresh()
                        }

                    }
                }
            }

            // A network failure shows the error dialog, stops the refresh spinner and leaves the
            // dispatch group.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                activity.showInternetErrorDialog()
                endRefresh()
            }

            // Posted to the UI thread because its callers run on the OkHttp thread. Each call
            // stops the spinner and leaves the dispatch group once.
            private fun endRefresh() = activity.runOnUiThread {
                activity.swipeToRefreshLayout.isRefreshing = false
                dispatchGroup.leave()
            }
        })
    }

}
