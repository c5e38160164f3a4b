/*
 * Parses the OkHttp response for the gastronomie filter options and appends each item's
 * bezeichnung and id to the activity's gastronomieFilterSelectedValueItems. On success it posts
 * FilterItemsResponseRunnable to the UI thread, which enables the search icon. Any other outcome
 * leaves the icon untouched.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterSelectedDataModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

/* GASTRONOMIE FILTER ITEMS JSON PARSING STARTS HERE */

class FilterItemsCallback(val activity: GastronomieMainActivity): Callback {
    override fun onResponse(call: Call, response: Response) {
        if (response.body != null) {
            val body = response.body!!.string()
            val gson = GsonBuilder().create()
            try {
                // A body starting with "<" is treated as an HTML error page, so no parsing is
                // attempted.
                if (body.startsWith("<")){
                    activity.config.showCustomDialogForServerError(activity)
                } else {
                    // Gson returns null for an empty body, and the method then returns without
                    // changing the list or the icon.
                    val gastronomieFilterItems = gson.fromJson(body, GastronomieFilterDataModel::class.java) ?: return
                    // The list is not cleared first, so the entries from each successful response
                    // accumulate.
                    for (i in 0 until gastronomieFilterItems.items.size) {
                        activity.gastronomieFilterSelectedValueItems.add(GastronomieFilterSelectedDataModel(gastronomieFilterItems.items[i].bezeichnung, gastronomieFilterItems.items[i].id))
                        println("config.gastronomieFilterItems${gastronomieFilterItems.items[i].bezeichnung}")
                    }
                    activity.runOnUiThread(FilterItemsResponseRunnable(callback = this))
                }
            } catch (exception: JSONException) {
                exception.printStackTrace()
            } catch (exception: IllegalStateException) {
                // A body that doesn't match the model shows the general internet error dialog,
                // while a JSONException is only logged.
                exception.printStackTrace()
                activity.showInternetErrorDialog()
            }  catch (exception: JsonSyntaxException) {
                exception.printStackTrace()
                activity.showInternetErrorDialog()
            }

        }
    }

    /**
     * A network-level failure shows the filter-specific error dialog instead of the general one.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorForFilterDialog()
    }
}
