/*
 * Handles the first page load. The response is parsed into GastronomieDataModel, its items are
 * appended to the activity's gastronomieItems on the UI thread, and a new
 * GastronomieItemsListAdapter is built over that list and attached to the recycler view. The
 * completion flag and the dismissal of the loading view happen on the callback thread right after
 * the UI work is posted, so they can run before the items are in the list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

class FetchJsonCallback(activity: GastronomieMainActivity): Callback {

    val activity = activity

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (body != null) {
            val responseString = body.string()

            val gsonBuilder = GsonBuilder()
            val gson = gsonBuilder.create()
            try {

                // A response starting with "<" is an HTML error page from the server, not JSON.
                if (responseString.startsWith("<")){
                    activity.config.showCustomDialogForServerError(activity)
                }
                else {

                    // A null parse result, as Gson gives for an empty body, returns here without
                    // setting the flag or dismissing the loading view.
                    val gastronomieFeed = gson.fromJson(responseString, GastronomieDataModel::class.java) ?: return
                    val itemIterator = gastronomieFeed.itemsEntity.size
                    activity.runOnUiThread(Runnable {
                        // Added on the UI thread, so no layout pass sees them before the adapter
                        // does.
                        for (i in 0..itemIterator - 1) {
                            activity.gastronomieItems.add(gastronomieFeed.itemsEntity[i])
                            println("ejniu    " + activity.gastronomieItems.size)
                            println("items in    " + activity.gastronomieItems[i]!!.bezeichnung)
                        }
                        // The adapter is replaced on every response and stored in
                        // activity.adapter, which the refresh and filter code notify later.
                        activity.adapter = GastronomieItemsListAdapter(activity.scrollView,activity.gastronomieRecyclerView, activity, activity.gastronomieItems)
                        activity.gastronomieRecyclerView.adapter = activity.adapter
                        activity.adapter.setLoadMore(activity)

                        activity.adapter.getUserLocationStatus()
                    }
                    )

                    activity.itemsJsonFetchCompletionFlag = true
                    activity.dismissLoadingView()
                }
            }
            catch (e: JSONException) {
                // A JSONException only logs; the two Gson errors below also show the internet
                // error dialog.
                e.printStackTrace()
            }
            catch (e: IllegalStateException){
                e.printStackTrace()
                activity.showInternetErrorDialog()
            }
            catch (e: JsonSyntaxException){
                e.printStackTrace()
                activity.showInternetErrorDialog()
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }
}
