/*
 * Loads the next page of the list after scrolling. It derives the offset from the current item
 * count, picks the plain or filter URL by filterState, and enqueues an OkHttp call. Right after
 * enqueuing, it drops the last list entry and notifies the adapter. The reply appends the page on
 * the UI thread, refreshes the adapter and calls setLoaded, then shows the no-more-items snackbar
 * if the size did not change. Every error path also calls setLoaded, so loading can start again.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.util.logging.Logger

import kotlin.jvm.internal.Ref

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * url is a shared holder, so the URL written here is visible to the caller; beforeCount is the
 * size captured by the caller and compared with the size after appending.
 */
class OnLoadMoreRunnable(private val activity: AbfallMainActivity, private val url: Ref.ObjectRef<String>, private val beforeCount: Int) : Runnable {
    override fun run() {
        /*
        The start offset of the next page is taken from the size of the loaded item list
         */
        val lastItem = activity.abfallItems.size - 1

        println("onLoadMore ${activity.filterState}")

        // With 20 items plus a trailing loading row, size is 21 and lastItem is 20, so the page
        // starts at offset 20. Without a filter the plain list URL is used, and with one,
        // unlimitedUrl combines filterUrlIn with the same offset.
        if (activity.filterState.not())
            url.element = activity.config.abfallkalenderUrl(lastItem, activity.limitAmount)
        else
            url.element = activity.config.unlimitedUrl(activity.filterUrlIn, lastItem, activity.limitAmount)

        Logger.getLogger(AbfallMainActivity::class.java.name).warning("beforeCount${beforeCount}")

        Logger.getLogger(AbfallMainActivity::class.java.name).warning(url.element)
        val req = Request.Builder().url(url.element).build()
        // enqueue returns at once and the callbacks run on OkHttp's thread, which is why every
        // adapter change is posted with runOnUiThread.
        activity.client.newCall(req).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                response.body?.use { abfallTypeFilterSelectedValueItemsResponseBody ->
                    abfallTypeFilterSelectedValueItemsResponseBody.string()?.let { jsonString ->
                        GsonBuilder().create()?.let { gson ->
                            try {
                                // Every path that adds no page marks the adapter loaded, so
                                // scrolling can load more again.
                                if (jsonString.startsWith("<")) {
                                    activity.config.showCustomDialogForServerError(activity)
                                    activity.runOnUiThread { activity.adapter.setLoaded() }
                                } else {
                                    val param = gson.fromJson(jsonString, AbfallDataModel::class.java)
                                    // Gson yields null for an empty body; setLoaded still runs so
                                    // loading is not stuck.
                                    if (param == null) activity.runOnUiThread { activity.adapter.setLoaded() }
                                    param?.let {
                                        println(param.itemsEntity.size)

                                        activity.runOnUiThread {
                                            var i = 0
                                            // Appended after the current items on the UI thread,
                                            // after the loading row was removed and before the
                                            // adapter is notified.
                                            while (i < param.itemsEntity.size) {
                                                activity.abfallItems.add(param.itemsEntity[i])
                                                i++
                                            }

                                            // The adapter is refreshed before setLoaded, so the
                                            // next load sees the appended rows.
                                            activity.adapter.notifyDataSetChanged()
                                            activity.adapter.setLoaded()
                                            val afterCount = activity.abfallItems.size
                                            Logger.getLogger(AbfallMainActivity::class.java.name).warning("afterCount${afterCount}")

                                            // If the page was empty, afterCount equals beforeCount
                                            // and the user is told there are no more items.
                                            if (beforeCount == afterCount) {
                                                activity.noMoreItemsSnackBar()
                                            }
                                        }
                                    }
                                }

                            } catch (ex: JSONException) {
                                // A JSONException only unblocks loading and shows no dialog.
                                ex.printStackTrace()
                                activity.runOnUiThread { activity.adapter.setLoaded() }
                            } catch (ex: IllegalStateException) {
                                ex.printStackTrace()
                                activity.showInternetErrorDialog()
                                activity.runOnUiThread { activity.adapter.setLoaded() }
                            } catch (ex: JsonSyntaxException) {
                                ex.printStackTrace()
                                activity.showInternetErrorDialog()
                                activity.runOnUiThread { activity.adapter.setLoaded() }
                            }

                        }
                    }
                }
            }

            // On a network failure, loading is unblocked and the internet error dialog is shown.
            override fun onFailure(call: Call, ex: IOException) {
                ex.printStackTrace()
                println("failed")
                activity.runOnUiThread {
                    activity.adapter.setLoaded()
                }
                activity.showInternetErrorDialog()
            }
        })

        // Removes the last entry and notifies its old index, which equals the new size; the guard
        // avoids removeAt(-1) on an empty list.
        if (activity.abfallItems.size != 0) {
            activity.abfallItems.removeAt(activity.abfallItems.size - 1)
            activity.adapter.notifyItemRemoved(activity.abfallItems.size)
        }
    }
}
