/*
 * Handles the HTTP reply that carries the company filter options. The body is parsed with Gson,
 * each item's bezeichnung and id are appended to the activity's selected-value list, and the
 * search icon is then tinted and enabled on the UI thread. An HTML reply shows the server error
 * dialog, and a network failure shows the filter-specific error dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView.FirmenFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenFilterView.FirmenFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

class FirmenFilterCallback(private val activity: FirmenlisteMainActivity) : Callback {

    override fun onResponse(call: Call, response: Response) {
        val robj = response.body?.string()
        robj?.let {
            val gson = GsonBuilder().create()
            gson?.let {
                try {
                    // A body starting with "<" is taken as an HTML error page rather than JSON.
                    if (robj.startsWith("<"))
                        activity.config.showCustomDialogForServerError(activity)
                    else {
                        // A null parse result returns silently and leaves the search icon
                        // untouched.
                        val jobPostDataModel:FirmenFilterDataModel = it.fromJson(robj, FirmenFilterDataModel::class.java) ?: return

                        // Items are appended; nothing here clears firmenFilterSelectedValueItems
                        // first.
                        for (i in 0 until jobPostDataModel.items.size){
                            activity.firmenFilterSelectedValueItems.add(FirmenFilterSelectedDataModel(jobPostDataModel.items[i].bezeichnung, jobPostDataModel.items[i].id))
                            val bezeichnung = jobPostDataModel.items[i].bezeichnung
                            println("config.firmenFilterItems$bezeichnung")
                        }

                        // OkHttp calls onResponse off the main thread, so the view changes are
                        // posted to the UI thread.
                        activity.runOnUiThread {
                            println("config.firmenFilterSelectedValueItems ${activity.firmenFilterSelectedValueItems.size}")
                            activity.searchIconImageView.setColorFilter(DefaultConfig.defaultTintColor)
                            activity.searchIconImageView.isEnabled = true
                        }
                    }
                } catch (e: JSONException) {
                    // A JSONException is only logged and shows no dialog, unlike the two cases
                    // below.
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
    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorForFilterDialog()
    }
}
