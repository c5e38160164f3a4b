/*
 * Handles the first load of abfallItems. On a good reply it appends each parsed item on the UI
 * thread, then builds a fresh AbfallItemsListAdapter over the list, attaches it to the recycler
 * view and registers the activity as its ILoadMore handler. The hud is dismissed only on that
 * path. HTML bodies, parse errors and network failures show dialogs instead and leave the hud
 * untouched.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

class FetchJsonCallback(private val activity: AbfallMainActivity) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // A missing body or a null feed returns without dismissing the hud or showing a dialog.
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
                    activity.runOnUiThread {
                        // Added on the UI thread, so no layout pass sees them before the adapter
                        // does.
                        for (i in feed.itemsEntity.indices) {
                            activity.abfallItems.add(feed.itemsEntity[i])
                            println("ejniu    " + activity.abfallItems.size)
                            // Reads the first type only, and prints null if an item has no types.
                            println("items in    " + activity.abfallItems[i]!!.muelltypenEntity.firstOrNull()?.bezeichnung)

                        }

                        // A new adapter is built here rather than notified, so it starts from the
                        // list just filled; it replaces any adapter the activity held before.
                        activity.adapter = AbfallItemsListAdapter(activity.abfallRecyclerView, activity, activity.abfallItems)
                        activity.abfallRecyclerView.adapter = activity.adapter
                        // The cast requires the activity to implement ILoadMore; otherwise it
                        // throws ClassCastException on the UI thread.
                        activity.adapter.setLoadMore(activity as ILoadMore)
                    }
                    if (activity.hud != null) {
                        activity.hud!!.dismiss()
                    }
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


}
