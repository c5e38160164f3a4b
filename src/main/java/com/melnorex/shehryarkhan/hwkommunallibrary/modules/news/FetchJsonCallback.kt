/*
 * Handles the response of the first news load. On OkHttp's thread it reads the body, shows the
 * server-error dialog for markup, and otherwise parses NewsDataModel with Gson. It then queues two
 * UI steps in order: FetchJsonUiRunnable, which appends the items and builds the adapter, and a
 * block that opens the item named by activity.notificationItemId or else dismisses the progress
 * HUD. Gson failures and network failures show an error dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.content.Intent
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsSingleItemDetailsView.NewsSingleItemDetailsActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

internal class FetchJsonCallback(val activity: NewsMainActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (body != null) {
            val jsonString = body.string()
            if (jsonString != null) {
                val gson = GsonBuilder().create()
                if (gson != null) {
                    try {
                        val content = jsonString.startsWith("<")
                        if (content) {
                            // This is called directly on OkHttp's thread. No items are added in
                            // this branch, and the HUD is not touched.
                            activity.config.showCustomDialogForServerError(activity)
                        }
                        else{
                            // An empty body makes Gson return null, and then neither UI step is
                            // posted.
                            val newsFeed = gson.fromJson(jsonString, NewsDataModel::class.java)
                            if (newsFeed != null) {
                                println(newsFeed.items.size)
                                // The adapter is created on the UI thread after the items are
                                // added there, so it sees the full list.
                                activity.runOnUiThread(FetchJsonUiRunnable(this, newsFeed))
                                // if app was opened from a notification bundle,
                                // open the details of the matching item
                                // Posted after the adapter runnable, so the search sees the added
                                // items.
                                activity.runOnUiThread {
                                    // -1 means no notification item is pending. Any other value is
                                    // the id to look up among the loaded items.
                                    if (activity.notificationItemId != -1) {
                                        // find returns the first item whose id matches, or null.
                                        // With loaded ids 7, 9 and 11 and notificationItemId 9, it
                                        // returns the second item.
                                        val resultfindItemNo = activity.newsItems.find { it!!.id == activity.notificationItemId }
                                        if (resultfindItemNo != null) {
                                            Log.e("resultfindItemNo", " " + resultfindItemNo.autor)
                                            val intent = Intent(activity, NewsSingleItemDetailsActivity::class.java)
                                            intent.putExtra("news_item", resultfindItemNo)
                                            // Reset before startActivity, so a later response
                                            // through this callback takes the else branch and only
                                            // dismisses the HUD.
                                            activity.notificationItemId = -1
                                            activity.hud?.dismiss()
                                            activity.startActivity(intent)
                                        }
                                        else {
                                            // When the item is not among the loaded ones,
                                            // notificationItemId stays set and the HUD is left as
                                            // it is.
                                            activity.jsonFetchForNotification()
                                        }
                                    }
                                    else {
                                        Log.e("notificationItemId", " " + activity.notificationItemId)
                                        // The progress HUD is dismissed here and before a
                                        // notification item opens.
                                        activity.hud?.dismiss()
                                    }
                                }
                            }
                        }
                    }
                    catch (e: JSONException) {
                        // Only logs: no dialog is shown, and nothing was posted to the UI thread.
                        e.printStackTrace()
                    }
                    catch (e: java.lang.IllegalStateException) {
                        // Thrown before either UI step was posted, so no items or adapter are set
                        // up. The dialog is requested from this background thread.
                        activity.showInternetErrorDialog()
                        e.printStackTrace()
                    }
                    catch (e: JsonSyntaxException) {
                        activity.showInternetErrorDialog()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Runs on OkHttp's thread. The dialog is built and shown here without runOnUiThread, and there
     * is no spinner to reset.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        val internetBrokenDialog = GeneralDialogFragment.newInstance(
                activity.mainConfig.alertInternetBrokenServicesTitle,
                activity.mainConfig.alertInternetBrokenServicesMessage,
                activity.mainConfig.internetBrokenServicesActionTitleOne,
                activity.mainConfig.internetBrokenServicesActionTitleTwo)
        try {
            // Any exception from show is logged and swallowed, so the callback ends normally.
            internetBrokenDialog.show(activity.supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }
}
