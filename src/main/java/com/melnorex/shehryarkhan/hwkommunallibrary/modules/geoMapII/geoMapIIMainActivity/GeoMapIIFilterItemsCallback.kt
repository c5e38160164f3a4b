/*
 * Handles the HTTP response that lists the filter choices. The body is read as text and rejected
 * with a server-error dialog if it looks like HTML; otherwise Gson parses it into a filter data
 * model. Each parsed entry becomes a name/id pair appended to the activity's selected-value list,
 * and then, on the UI thread, the search icon is tinted and enabled. Parse and network failures
 * show error dialogs instead, so this callback enables the search icon only after a successful
 * parse.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView.GeoMapIIFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView.GeoMapIIFilterSelectedDataModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

class GeoMapIIFilterItemsCallback(private val activity: GeoMapIIMainActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        response.body?.let {
            // string() reads the whole body at once, and OkHttp lets a body be read only once.
            val responseString: String? = it.string()
            responseString?.let { responseText ->
                val gson = GsonBuilder().create()
                gson?.let { _ ->
                    try {
                        // an HTML body means the server returned an error page
                        if (responseText.startsWith("<")) {
                            activity.config.showCustomDialogForServerError(activity)
                        } else {
                            val repositoryGetData = gson.fromJson(responseText, GeoMapIIFilterDataModel::class.java)
                            repositoryGetData?.let { dataModel ->

                                val itemCount = dataModel.itemsEntity.size
                                // Entries are appended without clearing the list first, so the
                                // list keeps whatever it held before this response.
                                for (i in 0 until itemCount) {

                                    activity.geoMapIIFilterSelectedValueItems.add(
                                        GeoMapIIFilterSelectedDataModel(
                                            dataModel.itemsEntity[i].bezeichnung,
                                            dataModel.itemsEntity[i].id
                                        )
                                    )
                                    println("config.geoMapIFilterItems" + dataModel.itemsEntity[i].bezeichnung)

                                }

                                // View changes are posted to the UI thread because OkHttp runs
                                // enqueued callbacks on a background thread.
                                activity.runOnUiThread {

                                    println("config.geoMapIFilterSelectedValueItems ${activity.geoMapIIFilterSelectedValueItems.size}")
                                    activity.searchIconImageView.setColorFilter(DefaultConfig.defaultTintColor)
                                    activity.searchIconImageView.isEnabled = true

                                }


                            }
                        }
                    } catch (e: JSONException) {
                        // A JSONException is only logged, and no dialog is shown.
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
    }

    /**
     * A network failure shows the filter-specific dialog, unlike the parse errors above.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorForFilterDialog()
    }
}
