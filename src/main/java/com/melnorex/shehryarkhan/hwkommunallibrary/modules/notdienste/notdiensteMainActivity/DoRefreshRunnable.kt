/*
 * Empties the activity's shared item list, notifies the adapter, and fetches the page window set
 * by limitStart and limitAmount with the activity's OkHttp client. A JSON reply refills, sorts and
 * re-flags that same list on the UI thread, and the adapter used throughout is the one
 * FetchJsonCallback builds.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException
import java.util.logging.Logger

/**
 * Clears the list and reloads the current page from the server; on success, a network failure, an
 * HTML page or a body that does not parse it leaves the dispatch group once, from the UI thread.
 */
class DoRefreshRunnable(private val activity: NotdiensteMainActivity, private val dispatchGroup: DispatchGroup) : Runnable {

    override fun run() {

        // The old size is read before clearing so that the removal notice spans every old row;
        // with 12 items this sends notifyItemRangeRemoved(0, 12).
        val size: Int = activity.notdiensteItems.size
        activity.notdiensteItems.clear()
        try {
            activity.adapter.notifyItemRangeRemoved(0, size)
        } catch (exception: Exception) {
            Log.e("Exception", exception.toString())
            // If the adapter call throws, run returns here and no request is sent.
            return
        }

        val url: String = activity.config.notdiensteUrl(activity.limitStart, activity.limitAmount)
        Logger.getLogger(activity::class.java.name).warning(url)

        val request = Request.Builder()
            .url(url)
            .build()

        // OkHttp calls these methods on a background thread, which is why the list and view
        // changes below are posted with runOnUiThread.
        activity.client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                // A network failure stops the spinner and still leaves the group, so anything
                // waiting on it is released.
                activity.showInternetErrorDialog()
                endRefresh()
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                if (body != null){
                    val string = body.string()
                    val gson = GsonBuilder().create()
                    try {
                        // An HTML response means the server reported an error
                        if (string.startsWith("<")){
                            activity.config.showCustomDialogForServerError(activity)
                            endRefresh()
                        } else {
                            // A null parse result, which Gson gives for an empty body, ends the
                            // refresh and leaves the list empty.
                            val feed = gson.fromJson(string, NotdiensteDataModel::class.java) ?: return endRefresh()
                            val feedSize = feed.itemsEntity.size

                            activity.runOnUiThread{
                                // The items are added and sorted on the UI thread, so no layout
                                // pass sees them before the adapter does.
                                for(j in 0 until feedSize){
                                    this@DoRefreshRunnable.activity.notdiensteItems.add(feed.itemsEntity[j])
                                }

                                // Sorting comes after every item is added and before the insert
                                // notice, so the adapter is told about rows that are already in
                                // their final order.
                                activity.sortingWithDistance()

                                try {
                                    // The list was emptied at the start of run, so the range
                                    // starts at 0 and covers all of it; 8 fetched items give
                                    // notifyItemRangeInserted(0, 8).
                                    activity.adapter.notifyItemRangeInserted(0, activity.notdiensteItems.size)
                                    activity.adapter.setDateFlags()
                                    activity.adapter.setLoaded()

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                activity.swipeToRefreshLayout.isRefreshing = false

                                // An empty feed disables pull-to-refresh and shows the empty-list
                                // text, and any items switch both back.
                                if (feed.itemsEntity.isEmpty()){
                                    activity.findViewById<SwipeRefreshLayout>(R.id.notdienste_swipeContainer).isEnabled = false
                                    activity.noItemsFetchedTextView.visibility = View.VISIBLE

                                }else{
                                    activity.findViewById<SwipeRefreshLayout>(R.id.notdienste_swipeContainer).isEnabled = true
                                    activity.noItemsFetchedTextView.visibility = View.GONE

                                }

                                // Only this path sets the completion flag, and it does so before
                                // leaving the group.
                                activity.itemsJsonFetchCompletionFlag = true
                                dispatchGroup.leave()
                            }
                        }
                    } catch (ex: JSONException) {
                        ex.printStackTrace()
                        endRefresh()
                    } catch (ex: IllegalStateException) {
                        activity.showInternetErrorDialog()
                        ex.printStackTrace()
                        endRefresh()
                    } catch (ex: JsonSyntaxException){
                        activity.showInternetErrorDialog()
                        ex.printStackTrace()
                        endRefresh()
                    }
                }
            }

            // onFailure and onResponse share this helper, and posting to the UI thread puts the
            // spinner change and the leave on the same thread as the success path.
            private fun endRefresh() = activity.runOnUiThread {
                activity.swipeToRefreshLayout.isRefreshing = false
                dispatchGroup.leave()
            }
        })
    }
}
