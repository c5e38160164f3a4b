package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsFilterView.NewsFilterSelectedDataModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

/**
 * Callback for the news filter items request
 * Fills the filter selection list and hands over to an UI Runnable for filling UI Elements
 *
 * @param activity: NewsMainActivity instance
 */
class NewsFilterItemsCallback(val activity: NewsMainActivity) : Callback {

    /**
     * This method handles the on response event of the Network request for the filter elements
     *
     * @param call: network call instances
     * @param response: returned response
     */
    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        // The body can be read only once; a null body leaves the callback without any UI update or
        // dialog.
        val jsonData = response.body?.string()
        if (jsonData != null) {
            val gson = GsonBuilder().create()
            if (gson != null) {
                try {
                    //response is verified and stored in objects
                    if (jsonData.startsWith("<")) {
                        this.activity.config.showCustomDialogForServerError(this.activity)
                    } else {
                        // Gson returns null for an empty body, which the null check below skips
                        // silently.
                        val filterItems = gson.fromJson(jsonData, NewsFilterDataModel::class.java)
                        if (filterItems != null) {
                            for (i in filterItems.items.indices) {
                                // Each item is appended to the selection list; earlier entries are
                                // kept, so repeated responses add duplicates.
                                this.activity.newsFilterSelectedValueItems.add(NewsFilterSelectedDataModel(filterItems.items[i].bezeichnung,filterItems.items[i].id))
                                val inner_call = "config.newsFilterItems" + filterItems.items[i].bezeichnung
                                println(inner_call)
                            }
                            // OkHttp runs this callback on a background thread, so views are
                            // filled only through runOnUiThread.
                            this.activity.runOnUiThread(JsonFetchNewsFilterItemsRunnable(this))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }catch (e: IllegalStateException){
                    this.activity.showInternetErrorDialog()
                    e.printStackTrace()
                }catch (e: JsonSyntaxException){
                    this.activity.showInternetErrorDialog()
                    e.printStackTrace()
                }


            }
        }
    }


    /**
     * Runs on the OkHttp background thread; the HUD is dismissed and the dialog shown on the UI
     * thread, and a failure while showing the dialog is logged and not rethrown.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        val dialog = GeneralDialogFragment.newInstance(this.activity.mainConfig.alertInternetBrokenServicesTitle, this.activity.mainConfig.alertInternetBrokenServicesMessage, this.activity.mainConfig.internetBrokenServicesActionTitleOne, this.activity.mainConfig.internetBrokenServicesActionTitleTwo)
        activity.runOnUiThread {
            activity.hud?.dismiss()
            try {
                val ft = activity.supportFragmentManager
                dialog.show(ft, "dialog")
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e("e", Unit.toString())
            }
        }

    }
}
