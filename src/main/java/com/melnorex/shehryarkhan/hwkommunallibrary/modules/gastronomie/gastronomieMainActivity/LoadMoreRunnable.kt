/*
 * Loads the next page of gastronomie items for endless scrolling. run builds the page URL from the
 * current list size, stores it in the shared url reference and enqueues an OkHttp call. The
 * callback parses the reply with Gson into GastronomieDataModel, appends its items on the UI
 * thread and notifies the adapter. The error branches in the callback call adapter.setLoaded() so
 * another page can be requested.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

/**
 * url is a Ref.ObjectRef so the caller can read the URL built here; beforeCount is compared with
 * the list size after the page is appended.
 */
internal class LoadMoreRunnable(private val activity: GastronomieMainActivity, private val url: Ref.ObjectRef<String>, private val beforeCount: Int) : Runnable {


    override fun run() {
        // The offset leaves out the last entry, which run removes at its end; with 21 entries the
        // offset is 20.
        val limitStart = activity.gastronomieItems.size - 1
        val limitAmount = activity.limitAmount
        println("onLoadMore  ${activity.filterState}")
        // A filtered list pages through unlimitedUrl with filterUrlIn, using the same offset and
        // amount.
        if (!activity.filterState)
            url.element = activity.config.gastronomieUrl(limitStart, limitAmount)
        else
            url.element = activity.config.unlimitedUrl(activity.filterUrlIn, limitStart, limitAmount)

        Logger.getLogger(activity.javaClass.name).warning("beforeCount" + beforeCount)
        Logger.getLogger(activity.javaClass.name).warning(url.element)


        val request = Request.Builder()
                .url(url.element)
                .build()
        activity.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                // A reply without a body ends the callback without touching the list.
                val responseData = response.body?.string() ?: return

                val gson = GsonBuilder().create()

                try {
                    // An HTML response means the server reported an error. Every path that adds
                    // no page marks the adapter loaded, so scrolling can load more again.
                    if (responseData.startsWith("<")) {
                        activity.config.showCustomDialogForServerError(activity)
                        activity.runOnUiThread { activity.adapter.setLoaded() }
                        return
                    }
                    // A null result from Gson is treated like an empty page.
                    val gastronomieObject = gson.fromJson(responseData, GastronomieDataModel::class.java) ?: run {
                        activity.runOnUiThread { activity.adapter.setLoaded() }
                        return
                    }
                    val repoList = gastronomieObject.itemsEntity
                    println(repoList.size)
                    // onResponse runs on an OkHttp background thread; the items are appended and
                    // the adapter is notified on the UI thread.
                    activity.runOnUiThread {
                    for (item in gastronomieObject.itemsEntity) {
                        activity.gastronomieItems.add(item)
                    }

                        // Adapter exceptions are printed and swallowed, so the count check below
                        // still runs.
                        try {
                            activity.adapter.notifyDataSetChanged()
                            activity.adapter.setLoaded()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        val afterCount = activity.gastronomieItems.size

                        Logger.getLogger(javaClass.name).warning("afterCount"+afterCount)


                        // Equal counts mean the page added nothing, for example beforeCount 20 and
                        // afterCount 20, and the snackbar reports that no more items exist.
                        if (beforeCount == afterCount) {
                            activity.noMoreItemsSnackBar()
                        }

                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                    activity.runOnUiThread { activity.adapter.setLoaded() }
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                    activity.showInternetErrorDialog()
                    activity.runOnUiThread { activity.adapter.setLoaded() }
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    activity.showInternetErrorDialog()
                    activity.runOnUiThread { activity.adapter.setLoaded() }
                }

            }

            // Network failure shows the error dialog and marks the adapter loaded, so paging can retry.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                activity.showInternetErrorDialog()
                activity.runOnUiThread { activity.adapter.setLoaded() }
            }

        })

        // This runs right after enqueue returns, without waiting for the reply. The size check
        // guards against an empty list, and the index passed to notifyItemRemoved equals the
        // removed position: 21 entries remove index 20.
        if (activity.gastronomieItems.size != 0)
            try {
                activity.gastronomieItems.removeAt(activity.gastronomieItems.size - 1)
                activity.adapter.notifyItemRemoved(activity.gastronomieItems.size)

            } catch (e: Exception) {
                e.printStackTrace()
            }
    }
}
