/*
 * Handles the OkHttp response to a pull-to-refresh reload started by DoRefreshRunnable, reaching
 * the activity through parent. onResponse runs on OkHttp's background thread: it reads the body,
 * treats markup as a server error, and otherwise parses it with Gson into NewsDataModel and posts
 * the list and view updates to the UI thread. Gson failures and network failures stop the spinner
 * and show an error dialog, while JSONException only stops it. DoRefreshRunnable empties newsItems
 * before enqueueing, so the insert notification below counts from an emptied list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

internal class DoRefreshCallback(val parent: DoRefreshRunnable): Callback {

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (body != null) {
            // string() reads the whole body into memory, and a response body can be consumed only
            // once.
            val jsonString = body.string()
            if (jsonString != null) {
                val gson = GsonBuilder().create()
                if (gson != null){
                    try {
                        // A body whose first character is '<' is taken as markup, not JSON, so
                        // nothing is parsed. The spinner is stopped and the server-error dialog is
                        // shown, both on the UI thread.
                        val content = jsonString.startsWith("<")
                        if (content) {
                            parent.activity.runOnUiThread {
                                parent.activity.swipeToRefreshLayout.isRefreshing = false
                                parent.activity.config.showCustomDialogForServerError(parent.activity)
                            }
                        }
                        else {
                            // Gson returns null for an empty body, which skips the UI block below.
                            // Malformed JSON throws into the catch clauses instead.
                            val newsFeed = gson.fromJson(jsonString, NewsDataModel::class.java)

                            if (newsFeed != null) {
                                parent.activity.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        // With an empty items list the range is 0..-1, so the loop
                                        // adds nothing.
                                        for(i in 0..newsFeed.items.size - 1)
                                            parent.activity.newsItems.add(newsFeed.items.get(i))
                                        // The range starts at 0 and spans the whole list. After
                                        // the clear, 12 fetched items give an insert of positions
                                        // 0..11.
                                        parent.activity.adapter.notifyItemRangeInserted(
                                                0,
                                                parent.activity.newsItems.size
                                        )
                                        parent.activity.adapter.setLoaded()
                                        parent.activity.swipeToRefreshLayout.isRefreshing = false
                                        // An empty page shows the no-items text and leaves the
                                        // swipe layout's enabled state as it was. A non-empty page
                                        // re-enables pull-to-refresh and hides that text.
                                        if (newsFeed.items.isEmpty()) {
                                            parent.activity.noItemsFetchedTextView.visibility = View.VISIBLE
                                        }
                                        else {
                                            val swipeRefreshLayout =
                                                    parent.activity.findViewById<SwipeRefreshLayout>(R.id.news_swipeContainer)
                                            swipeRefreshLayout.isEnabled = true
                                            parent.activity.noItemsFetchedTextView.visibility = View.GONE
                                        }
                                    }

                                })
                            }
                        }
                    }


                    catch (e: JSONException) {
                        // JSONException only logs, so no dialog appears; the spinner is stopped.
                        e.printStackTrace()
                        stopRefreshing()
                    }
                    catch (e: IllegalStateException) {
                        // Gson failures reach here before any UI block was posted, so no items are
                        // added. The error dialog is requested from this background thread, and
                        // the spinner reset is posted.
                        e.printStackTrace()
                        parent.activity.showInternetErrorDialog()
                        stopRefreshing()
                    }
                    catch (e: JsonSyntaxException) {
                        e.printStackTrace()
                        parent.activity.showInternetErrorDialog()
                        stopRefreshing()
                    }

                }
            }
        }
    }

    /**
     * Network failure: also on a worker thread; the spinner is reset and the dialog shown on the UI
     * thread.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        parent.activity.runOnUiThread {
            stopRefreshing()
            // The dialog text comes from four mainConfig strings: title, message and two action
            // labels, in that order.
            val internetBrokenDialog = GeneralDialogFragment.newInstance(
                    parent.activity.mainConfig.alertInternetBrokenServicesTitle,
                    parent.activity.mainConfig.alertInternetBrokenServicesMessage,
                    parent.activity.mainConfig.internetBrokenServicesActionTitleOne,
                    parent.activity.mainConfig.internetBrokenServicesActionTitleTwo)
            try {
                // show can throw, for example once the activity has saved its state. The exception
                // is logged rather than propagated.
                internetBrokenDialog.show(parent.activity.supportFragmentManager, "dialog")
            } catch (e: Exception) {
                e.printStackTrace()
                // Unit.toString() yields the fixed text kotlin.Unit, not the exception's message.
                Log.e("e", Unit.toString())
            }
        }
    }

    /**
     * Posts the spinner reset to the UI thread, so it can be called from OkHttp's thread. When
     * called on the UI thread, it runs at once.
     */
    private fun stopRefreshing() = parent.activity.runOnUiThread {
        parent.activity.swipeToRefreshLayout.isRefreshing = false
    }

}
