/*
 * Handles the response of a filter query. A body starting with '<' shows the server error dialog.
 * Otherwise Gson parses it into VereinsDataModel, and the items are appended to vereinsItems on
 * the UI thread before the adapter is notified. The swipe container and the no-items text are then
 * set by whether the result is empty. Unlike the refresh path, this callback neither clears the
 * list nor stops a spinner. It marks the fetch complete and dismisses the loading view.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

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

/**
 * Okhttp Callback handling the json fetch for Filter
 */
internal class VereinsFilterJsonCallback(private val activity: VereinsMainActivity) : Callback {

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {

        response.body?.string()?.let { bodyString ->
            val gson = GsonBuilder()
                    .create()
            gson?.let {
                // A JSONException is only logged. An IllegalStateException or JsonSyntaxException
                // also shows the internet error dialog.
                try {

                    if (bodyString.startsWith("<")) {
                        activity.config.showCustomDialogForServerError(activity)
                    } else {
                        // A null parse result returns at once, before the completion flag is set
                        // or the loading view is dismissed.
                        val feed = gson.fromJson(bodyString, VereinsDataModel::class.java) ?: return

                        activity.runOnUiThread {
                            // Added on the UI thread, so no layout pass sees them before the
                            // adapter does.
                            for (i in feed.itemsEntity.indices) {
                                activity.vereinsItems.add(feed.itemsEntity[i])
                            }
                            try {
                                // The range spans the whole list from index 0. For example, it is
                                // (0, 8) after 8 items land in an empty list.
                                activity.adapter.notifyItemRangeInserted(0, activity.vereinsItems.size)
                                activity.adapter.setLoaded()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            // An empty result turns pull-to-refresh off and shows the no-items
                            // text. Any other result turns it on and hides the text.
                            if (feed.itemsEntity.isEmpty()) {
                                val swipeRefresh = activity.findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
                                swipeRefresh.isEnabled = false
                                accessNoItemsFetchedTextView(activity).visibility = View.VISIBLE
                            } else {
                                val swipeRefresh = activity.findViewById<SwipeRefreshLayout>(R.id.vereins_swipeContainer)
                                swipeRefresh.isEnabled = true
                                accessNoItemsFetchedTextView(activity).visibility = View.GONE
                            }
                        }

                        // These two steps run on the OkHttp thread right after the UI block is
                        // posted, not inside it.
                        activity.itemsJsonFetchCompletionFlag = true
                        activity.dismissLoadingView()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    activity.showInternetErrorDialog()
                    e.printStackTrace()
                } catch (e: JsonSyntaxException) {
                    activity.showInternetErrorDialog()
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * A network failure only logs the error and shows the internet error dialog.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }
}
