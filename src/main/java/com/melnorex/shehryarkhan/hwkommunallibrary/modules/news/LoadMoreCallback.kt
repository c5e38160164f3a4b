package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

/**
 * Load more callback handler
 *
 * @param loadMore: Loadmore runnable instance
 */
class LoadMoreCallback(val loadMore: LoadMoreRunnable) : Callback {

    /**
     * method to handle network response for news items JSON
     *
     * @param call: Network call instance
     * @param response: Network response instance
     */
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        //logic implement to fetch data from server
        //fetched data is passed to a ui runnable class to load in the UI
        val jsonData = response.body?.string()
        if (jsonData != null) {
            val gson = GsonBuilder().create()
            if (gson != null) {
                try {
                    // A body starting with "<" is treated as an HTML error page and shows the
                    // server error dialog instead of being parsed. Every path that adds no page
                    // marks the adapter loaded, so scrolling can load more again.
                    if (jsonData.startsWith("<")) {
                        this.loadMore.activity.config.showCustomDialogForServerError(this.loadMore.activity)
                        this.loadMore.activity.runOnUiThread { this.loadMore.activity.adapter.setLoaded() }
                    } else {
                        val newsItems = gson.fromJson(jsonData, NewsDataModel::class.java)
                        if (newsItems != null) {
                            // A response with zero items still runs the UI runnable, which then
                            // shows the no-more-items notice.
                            val newsItemsSize = newsItems.items.size
                            println(newsItemsSize)
                            // List, adapter and view updates must run on the UI thread, not on
                            // OkHttp's callback thread.
                            this.loadMore.activity.runOnUiThread(LoadMoreUiRunnable(this, newsItems))
                        } else this.loadMore.activity.runOnUiThread { this.loadMore.activity.adapter.setLoaded() }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    this.loadMore.activity.runOnUiThread { this.loadMore.activity.adapter.setLoaded() }
                } catch (e: IllegalStateException) {
                    this.loadMore.activity.showInternetErrorDialog()
                    e.printStackTrace()
                    this.loadMore.activity.runOnUiThread { this.loadMore.activity.adapter.setLoaded() }
                } catch (e: JsonSyntaxException) {
                    this.loadMore.activity.showInternetErrorDialog()
                    e.printStackTrace()
                    this.loadMore.activity.runOnUiThread { this.loadMore.activity.adapter.setLoaded() }
                }
            }
        }
    }

    /**
     * A dialog failure is caught here because the activity may no longer be able to show
     * fragments.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        loadMore.activity.runOnUiThread { loadMore.activity.adapter.setLoaded() }
        val dialog = GeneralDialogFragment.newInstance(this.loadMore.activity.mainConfig.alertInternetBrokenServicesTitle, this.loadMore.activity.mainConfig.alertInternetBrokenServicesMessage, this.loadMore.activity.mainConfig.internetBrokenServicesActionTitleOne, this.loadMore.activity.mainConfig.internetBrokenServicesActionTitleTwo)
        try {
            val ft = this.loadMore.activity.supportFragmentManager
            dialog.show(ft, "dialog")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }
}
