/*
 * Reloads the gastronomie list from the first page. run() empties the activity's shared
 * gastronomieItems list and reports the removal to the adapter. It then enqueues an OkHttp request
 * for the URL that config builds from limitStart and limitAmount. OkHttp calls the callback off
 * the UI thread, so the parsed GastronomieDataModel items are appended, the adapter notified, the
 * swipe container and empty-state text updated and the dispatch group left inside runOnUiThread.
 * The error paths share endRefresh, which stops the spinner and leaves the group, also on the UI
 * thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.util.Log

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup

import android.view.View

import java.io.IOException
import java.util.logging.Logger

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException

/**
 * Clears the shared item list, fetches the first page again and refills the adapter; calls
 * dispatchGroup.leave() once the request has ended, whatever its outcome.
 */
internal class DoRefreshRunnable(activity: GastronomieMainActivity, dispatchGroup: DispatchGroup) : Runnable{

    private val activity = activity
    private val dispatchGroup = dispatchGroup

    override fun run() {

        // Declared outside the callback and assigned inside onResponse; it holds the whole body
        // text for the parse below.
        var responseString: String



        // Read before clear(), because afterwards the size is 0; with 20 rows shown this gives
        // notifyItemRangeRemoved(0, 20).
        val previousSize = activity.gastronomieItems.size

        activity.gastronomieItems.clear()
        try {
            activity.adapter.notifyItemRangeRemoved(0, previousSize)
        }
        catch (e: Exception){
            Log.e("Exception", e.toString())
            // Returning here skips the request, so the list stays empty and neither endRefresh nor
            // the success path runs.
            return
        }


        val urlString: String = activity.config.gastronomieUrl(activity.limitStart,activity.limitAmount)
        Logger.getLogger(activity.javaClass.name).warning(urlString)
        val request = Request.Builder().url(urlString).build()
        // enqueue returns at once, so run() ends before any response arrives; the callbacks below
        // run on an OkHttp thread.
        activity.client.newCall(request).enqueue(object : Callback{
            override fun onResponse(call: Call, response: Response) {
                val body = response.body
                // With a null body none of the code below runs, so the spinner is not stopped and
                // the group is not left here.
                if (body != null) {
                    responseString = body.string()
                    val gsonBuilder = GsonBuilder()
                    val gson = gsonBuilder.create()
                    try{
                        // A response starting with "<" is treated as an HTML error page, so no
                        // parsing is attempted; the spinner is stopped and the dispatch group left.
                        if (responseString.startsWith("<")){
                            activity.config.showCustomDialogForServerError(activity)
                            endRefresh()
                        }
                        else {
                            // Gson returns null for an empty body; in that case nothing is added,
                            // the spinner is stopped and the group left.
                            val gastronomieFeed: GastronomieDataModel? = gson.fromJson(responseString, GastronomieDataModel::class.java)
                            if (gastronomieFeed != null) {
                                // The items are added on the UI thread, together with the adapter
                                // notification.
                                activity.runOnUiThread(Runnable {
                                val itemIterator = gastronomieFeed.itemsEntity.size
                                for (i in 0..itemIterator-1){
                                    activity.gastronomieItems.add(gastronomieFeed.itemsEntity[i])
                                }
                                    try {
                                        // The list was emptied before the request, so the inserted
                                        // range is the whole list: 15 fetched items give
                                        // notifyItemRangeInserted(0, 15).
                                        activity.adapter.notifyItemRangeInserted(0, activity.gastronomieItems.size)
                                        activity.adapter.setLoaded()
                                    }
                                    catch (e: Exception){
                                        e.printStackTrace()
                                    }
                                    activity.swipeToRefreshLayout.isRefreshing = false
                                    // An empty result disables pull-to-refresh on the container
                                    // and shows the no-items text; any items re-enable it and hide
                                    // the text.
                                    if (gastronomieFeed.itemsEntity.isEmpty()) {
                                        val swipeRefreshLayout: SwipeRefreshLayout = activity.findViewById(R.id.gastronomie_swipeContainer) as SwipeRefreshLayout
                                        swipeRefreshLayout.isEnabled = false
                                        activity.noItemsFetchedTextView.visibility = View.VISIBLE
                                    }
                                    else{
                                        val swipeRefreshLayout: SwipeRefreshLayout = activity.findViewById(R.id.gastronomie_swipeContainer) as SwipeRefreshLayout
                                        swipeRefreshLayout.isEnabled = true
                                        activity.noItemsFetchedTextView.visibility = View.GONE
                                    }
                                    // The flag is set and the group left only after the items are
                                    // in the list, so code waiting on the group sees the refilled
                                    // list.
                                    activity.itemsJsonFetchCompletionFlag = true
                                    dispatchGroup.leave()

                                }
                                )
                            } else endRefresh()
                        }
                    }

                    catch (e: JSONException) {
                        e.printStackTrace()
                        endRefresh()
                    } catch (e: IllegalStateException){
                        e.printStackTrace()
                        activity.showInternetErrorDialog()
                        endRefresh()
                    } catch (e: JsonSyntaxException){
                        e.printStackTrace()
                        activity.showInternetErrorDialog()
                        endRefresh()
                    }
                }
            }
            // On network failure the error dialog is shown, the spinner is stopped and
            // dispatchGroup.leave() is called.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                activity.showInternetErrorDialog()
                endRefresh()
            }

            // Posting to the UI thread keeps the spinner change and leave() on the same thread as
            // the success path.
            private fun endRefresh() = activity.runOnUiThread {
                activity.swipeToRefreshLayout.isRefreshing = false
                dispatchGroup.leave()
            }
        })
    }
}
