/*
 * Handles the response to the refresh request that DoRefreshRunnable sends after it empties
 * activity.firmenItems and notifies the adapter of the removal. A body starting with "<" shows the
 * server-error dialog. Any other body is parsed by Gson into FirmenDataModel, and its items are
 * added on the UI thread before the adapter is told of the insert. Every path written here stops
 * the swipe spinner and leaves refresh.dispatchGroup on the UI thread, including network failure,
 * server error, parse error and success.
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

internal class DoRefreshCallback(private val refresh: DoRefreshRunnable) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        refresh.activity.showInternetErrorDialog()
        endRefresh()
    }

    override fun onResponse(call: Call, response: Response) {

        // A missing body, text or parser ends the refresh silently, without a dialog.
        val body = response.body ?: return endRefresh()
        val data = body.string() ?: return endRefresh()
        val gson = GsonBuilder().create() ?: return endRefresh()
        try {
            // A body beginning with "<" is taken as markup rather than JSON, so it is never handed
            // to Gson.
            if (data.startsWith("<")) {
                refresh.activity.config.showCustomDialogForServerError(refresh.activity as Activity)
                endRefresh()
            }
            else {
                val feed = gson.fromJson(
                    data,
                    FirmenDataModel::class.java
                ) ?: return endRefresh()


                refresh.activity.runOnUiThread {
                    for (i in 0 until feed.itemsEntity.size)
                        // Items are added on the UI thread, right before the adapter is notified.
                        refresh.activity.firmenItems.add(feed.itemsEntity[i])
                    try {
                        // DoRefreshRunnable emptied the list before the request, so its size
                        // equals the fetched count: 10 items insert positions 0 to 9. An adapter
                        // error is only logged, so the spinner, empty-state and dispatch-group
                        // steps below still run.
                        refresh.activity.adapter.notifyItemRangeInserted(0, refresh.activity.firmenItems.size)
                        refresh.activity.adapter.setLoaded()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                    refresh.activity.swipeToRefreshLayout.isRefreshing = false
                    // An empty result disables pull-to-refresh and shows the no-items text; any
                    // items re-enable it and hide the text.
                    if (feed.itemsEntity.isEmpty()) {
                        val fun_initSwipeLayout = refresh.activity.findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer)
                        fun_initSwipeLayout.isEnabled = false

                        refresh.activity.noItemsFetchedTextView.visibility = View.VISIBLE
                    }

                    else {
                        val fun_initSwipeLayout = refresh.activity.findViewById<SwipeRefreshLayout>(R.id.firmen_swipeContainer)
                        fun_initSwipeLayout.isEnabled = true

                        refresh.activity.noItemsFetchedTextView.visibility = View.GONE
                    }




                    refresh.activity.itemsJsonFetchCompletionFlag = true
                    // Reached on a successful parse; error paths leave the dispatch group
                    // through endRefresh().
                    refresh.dispatchGroup.leave()
                }
            }

        } catch (error: JSONException) {
            // JSON errors are only logged, without a dialog, while Gson's state and syntax errors
            // also show the connection dialog.
            error.printStackTrace()
            endRefresh()
        } catch (error: IllegalStateException) {
            error.printStackTrace()
            refresh.activity.showInternetErrorDialog()
            endRefresh()
        }catch (error: JsonSyntaxException) {
            error.printStackTrace()
            refresh.activity.showInternetErrorDialog()
            endRefresh()
        }

    }

    /**
     * OkHttp delivers these callbacks off the main thread, so the spinner and group are touched
     * through runOnUiThread. Each call leaves the group once, so a response must reach it at most
     * once.
     */
    private fun endRefresh() {
        refresh.activity.runOnUiThread {
            refresh.activity.swipeToRefreshLayout.isRefreshing = false
            refresh.dispatchGroup.leave()
        }
    }

}
