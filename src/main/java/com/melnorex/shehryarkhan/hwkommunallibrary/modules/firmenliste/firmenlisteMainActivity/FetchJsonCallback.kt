/*
 * Handles the first load of the company list. Gson parses the response body into FirmenDataModel.
 * On the UI thread, its items are appended to activity.firmenItems, and a new
 * FirmenItemsListAdapter is built over that list and set on the recycler view. A body starting
 * with "<" shows the server-error dialog instead of being parsed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.ILoadMore
import org.json.JSONException
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class FetchJsonCallback(private val activity: FirmenlisteMainActivity) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }

    override fun onResponse(call: Call, response: Response) {

        val body = response.body ?: return
        val data = body.string() ?: return
        val gson = GsonBuilder().create() ?: return


        try {
            if (data.startsWith("<")) {
                activity.config.showCustomDialogForServerError(activity as Activity)
            }
            else {
                val feed = gson.fromJson(
                    data,
                    FirmenDataModel::class.java
                ) ?: return


                activity.runOnUiThread {
                    // Added on the UI thread, so no layout pass sees them before the adapter does.
                    for (i in 0 until feed.itemsEntity.size) {
                        activity.firmenItems.add(feed.itemsEntity[i])
                        println("ejniu    " + activity.firmenItems.size)
                        println("items in    " + activity.firmenItems[i]!!.bezeichnung)
                    }
                    // A fresh adapter replaces any earlier one, and the activity is registered as
                    // its ILoadMore listener before the location status is requested.
                    activity.adapter = FirmenItemsListAdapter(
                        activity.scrollView,
                        activity.firmenRecyclerView,
                        activity as Activity,
                        activity.firmenItems
                    )


                    activity.firmenRecyclerView.adapter = activity.adapter as RecyclerView.Adapter<*>

                    activity.adapter.setLoadMore(activity as ILoadMore)

                    activity.adapter.getUserLocationStatus()

                }

                // These two steps run on the callback thread, not inside the posted block, so they
                // can happen before the items are added. Only a parsed, non-null feed reaches
                // them.
                activity.itemsJsonFetchCompletionFlag = true
                activity.dismissLoadingView()

            }


        } catch (error: JSONException) {
            // JSON errors are only logged; Gson's state and syntax errors also show the connection
            // dialog.
            error.printStackTrace()
        } catch (error: IllegalStateException) {
            error.printStackTrace()
            activity.showInternetErrorDialog()
        }catch (error: JsonSyntaxException) {
            error.printStackTrace()
            activity.showInternetErrorDialog()
        }

    }

}
