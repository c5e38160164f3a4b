/*
 * Reloads abfallItems: it empties the list, tells the adapter of the removal and requests the page
 * given by limitStart and limitAmount, then refills the list on the UI thread when the reply
 * arrives. Every reply path first turns off the swipe spinner; an HTML body shows the server-error
 * dialog, and a parse error or network failure shows the internet error dialog. After a good
 * parse, an empty feed disables swipe-to-refresh and shows the no-items text, while any other feed
 * re-enables swiping and hides that text.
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
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

internal class DoRefreshRunnable(private val activity: AbfallMainActivity) : Runnable {
    override fun run() {
        // The size is read before clearing because notifyItemRangeRemoved needs the count of rows
        // that were there; with 12 items it reports positions 0 to 11 as removed.
        val size = activity.abfallItems.size
        activity.abfallItems.clear()
        activity.adapter.notifyItemRangeRemoved(0, size)
        val url = activity.config.abfallkalenderUrl( activity.limitStart, activity.limitAmount)
        val request: Request = Request.Builder()
            .url(url)
            .build()


        // enqueue sends the request asynchronously and calls back off the UI thread, which is why
        // the list and view updates below are posted through runOnUiThread.
        activity.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                // The spinner is stopped on every path, error paths included.
                activity.runOnUiThread { activity.swipeToRefreshLayout.isRefreshing = false }
                // A missing body returns after the spinner has already been stopped, with no
                // dialog shown.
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
                            // Items are appended on the UI thread, right before the adapter is
                            // notified.
                            activity.runOnUiThread(Runnable {
                                for (i in feed.itemsEntity.indices) {

                                    activity.abfallItems.add(feed.itemsEntity[i])
                                }
                                // Since run emptied the list before the request, the inserted
                                // range starts at 0 and spans every item now held; a feed of 5
                                // items gives notifyItemRangeInserted(0, 5).
                                activity.adapter.notifyItemRangeInserted(0, activity.abfallItems.size)
                                activity.adapter.setLoaded()
                                activity.swipeToRefreshLayout.isRefreshing = false
                                // An empty result disables the pull gesture, so the user cannot
                                // swipe again from the no-items state.
                                if (feed.itemsEntity.isEmpty()) {
                                    val swipeRefreshLayout: SwipeRefreshLayout = activity.findViewById(R.id.abfall_swipeContainer)
                                    swipeRefreshLayout.isEnabled = false
                                    activity.noItemsFetchedTextView.visibility = View.VISIBLE
                                } else {
                                    val swipeRefreshLayout: SwipeRefreshLayout = activity.findViewById(R.id.abfall_swipeContainer)
                                    swipeRefreshLayout.isEnabled = true
                                    activity.noItemsFetchedTextView.visibility = View.GONE
                                }
                            })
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
                // Here the spinner is stopped after the dialog call, not before it as in
                // onResponse.
                activity.runOnUiThread { activity.swipeToRefreshLayout.isRefreshing = false }
            }
        })
    }
}
