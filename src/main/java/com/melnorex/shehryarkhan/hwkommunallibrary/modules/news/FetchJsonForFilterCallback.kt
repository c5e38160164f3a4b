/*
 * Follows the same response path as FetchJsonCallback, but for a filtered load. Markup triggers
 * the server-error dialog, and a parsed feed goes to FetchJsonForFilterUiRunnable on the UI
 * thread. Gson failures show the internet error dialog, and network failures show a
 * GeneralDialogFragment built from mainConfig strings. No notification lookup or HUD dismissal
 * happens here.
 */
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
 * Callback for a filtered load; it hands the parsed feed to the UI runnable, which appends the
 * items and does the empty check.
 */
internal class FetchJsonForFilterCallback(val activity: NewsMainActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (body != null) {
            val jsonString = body.string()
            if (jsonString != null) {
                val gson = GsonBuilder().create()
                if (gson != null) {
                    try {
                        // A leading '<' means markup. The dialog is requested from OkHttp's
                        // thread, and nothing is parsed.
                        val content = jsonString.startsWith("<")
                        if (content) {
                            activity.config.showCustomDialogForServerError(activity)
                        }
                        else{
                            // Typed nullable because Gson returns null for an empty body, in which
                            // case no UI runnable is posted.
                            val newsFeed: NewsDataModel?
                                    = gson.fromJson(jsonString, NewsDataModel::class.java)

                            if (newsFeed != null) {
                                activity.runOnUiThread(FetchJsonForFilterUiRunnable(this, newsFeed))
                            }
                        }
                    }
                    catch (e: JSONException) {
                        // Only logs; the list and empty-state views stay unchanged.
                        e.printStackTrace()
                    }
                    catch (e: java.lang.IllegalStateException) {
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

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        val internetBrokenDialog = GeneralDialogFragment.newInstance(
                activity.mainConfig.alertInternetBrokenServicesTitle,
                activity.mainConfig.alertInternetBrokenServicesMessage,
                activity.mainConfig.internetBrokenServicesActionTitleOne,
                activity.mainConfig.internetBrokenServicesActionTitleTwo)
        try {
            // Exceptions from show are logged, not rethrown.
            internetBrokenDialog.show(activity.supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }
    }
}
