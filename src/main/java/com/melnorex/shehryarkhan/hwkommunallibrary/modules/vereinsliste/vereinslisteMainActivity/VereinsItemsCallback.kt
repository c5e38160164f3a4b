/*
 * Handles the first load of the club list. The parsed VereinsDataModel items are added to
 * vereinsItems on the UI thread. Only then is a VereinsItemsListAdapter built over that list and
 * attached to the recycler view. Markup bodies show the server error dialog, while Gson state or
 * syntax errors and network failures show the internet error dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

internal class VereinsItemsCallback(private val activity: VereinsMainActivity) : Callback {

    /**
     * A failure shows the internet error dialog and leaves the loading view as it is.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {

        response.body?.string()?.let { bodyString ->
            val gson = GsonBuilder()
                    .create()
            gson?.let {
                try {

                    if (bodyString.startsWith("<")) {
                        activity.config.showCustomDialogForServerError(activity)
                    } else {

                        // A null parse result returns without building an adapter or dismissing
                        // the loading view.
                        val feed = gson.fromJson(bodyString, VereinsDataModel::class.java) ?: return

                        activity.runOnUiThread {
                            // Items are appended to the list on the UI thread, before the adapter
                            // exists.
                            for (i in feed.itemsEntity.indices) {
                                activity.vereinsItems.add(feed.itemsEntity[i])
                                println("ejniu    " + activity.vereinsItems.size)
                                println("items in    " + activity.vereinsItems[i]!!.bezeichnung)
                            }
                            // The adapter is given the scroll view, the recycler view, the
                            // activity and the same vereinsItems instance that was just filled.
                            activity.adapter = VereinsItemsListAdapter(accessScrollView(activity), accessVereinsRecyclerView(activity), activity, activity.vereinsItems)
                            accessVereinsRecyclerView(activity).adapter = activity.adapter as RecyclerView.Adapter<*>
                            // setLoadMore receives the activity itself. getUserLocationStatus is
                            // called only after the adapter is attached to the recycler view.
                            activity.adapter.setLoadMore(activity)
                            activity.adapter.getUserLocationStatus()
                        }

                        // Set on the OkHttp thread right after the UI block is posted, not inside
                        // it.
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
}
