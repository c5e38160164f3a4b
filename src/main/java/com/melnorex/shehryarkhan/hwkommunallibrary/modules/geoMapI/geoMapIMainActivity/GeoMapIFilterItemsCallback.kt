/*
 * Parses the filter-list response of an OkHttp request and adds each returned item as a selectable
 * filter entry on GeoMapIMainActivity. onResponse runs on OkHttp's background thread and fills
 * geoMapIFilterSelectedValueItems. Only after that does it switch to the UI thread to re-tint and
 * enable the search icon, so the search control becomes usable only once the list is filled.
 * Markup bodies, parse errors and transport failures end in dialogs instead.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView.GeoMapIFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView.GeoMapIFilterSelectedDataModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

class GeoMapIFilterItemsCallback(private val activity: GeoMapIMainActivity) : Callback {

    override fun onResponse(call: Call, response: Response) {

        // A null body or null Gson ends the call silently, with no dialog, and the search icon is
        // left as it was.
        val body : String = response.body?.string() ?: return
        val gson = GsonBuilder().create() ?: return

        try {

            // A body starting with '<' is markup rather than JSON, so it is reported as a server
            // error and nothing is parsed.
            if (body.startsWith("<")){
                activity.config.showCustomDialogForServerError(activity)
            }else {
                val jsonFeed =  gson.fromJson(body, GeoMapIFilterDataModel :: class.java) ?: return
                // Items are appended without clearing the list first, so each response adds its
                // entries after any already held.
                for (i in jsonFeed.items.indices){
                    activity.geoMapIFilterSelectedValueItems.add(GeoMapIFilterSelectedDataModel(jsonFeed.items[i].bezeichnung, jsonFeed.items[i].id))
                    println("config.geoMapIFilterItems" + jsonFeed.items[i].bezeichnung )
                }
                activity.runOnUiThread {
                    println("config.geoMapIFilterSelectedValueItems " + activity.geoMapIFilterSelectedValueItems.size)
                    activity.searchIconImageView.setColorFilter(DefaultConfig.defaultTintColor)
                    activity.searchIconImageView.isEnabled = true
                }
            }


        }catch (e: JSONException){
            e.printStackTrace()
        }catch (e: IllegalStateException){
            e.printStackTrace()
            activity.showInternetErrorDialog()
        }catch (e: JsonSyntaxException){
            e.printStackTrace()
            activity.showInternetErrorDialog()
        }

    }

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorForFilterDialog()
    }


}
