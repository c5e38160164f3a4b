/*
 * Handles the OkHttp reply for the waste-type filter list by reading the body as text, parsing it
 * with Gson into AbfallFilterDataModel, and appending a bezeichnung and id entry per item to the
 * activity's abfallTypeFilterSelectedValueItems. A body that starts with "<" shows the server
 * error dialog instead. Gson syntax and IllegalStateException errors show the internet error
 * dialog, and a transport failure shows the filter-specific one. onResponse runs on OkHttp's
 * worker thread, so the list grows off the UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallTypeFilterSelectedDataModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

class AbfallTypeFilterItemsCallback(private val activity: AbfallMainActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        response.body?.use { abfallMainActivity ->
            abfallMainActivity.string()?.let { jsonString ->
                GsonBuilder().create()?.let { gson ->
                    try {
                        // Markup instead of JSON adds nothing to the list.
                        if (jsonString.startsWith("<")) {
                            activity.config.showCustomDialogForServerError(activity)
                        } else {
                            val param = gson.fromJson(jsonString, AbfallFilterDataModel::class.java)
                            // An empty items list gives the range 0..-1, so no entry is added.
                            param?.let {
                                (0..(param.items.size - 1)).forEach { index ->
                                    activity.abfallTypeFilterSelectedValueItems.add(
                                            AbfallTypeFilterSelectedDataModel(
                                                    param.items[index].bezeichnung,
                                                    param.items[index].id
                                            )
                                    )

                                    println("config.abfallFilterItemsIn${param.items[index].bezeichnung}")
                                }

                                // Only logs the new list size from the UI thread.
                                activity.runOnUiThread {
                                    println("config.abfallTypeFilterSelectedValueItems ${activity.abfallTypeFilterSelectedValueItems.size}")
                                }
                            }
                        }

                    } catch (ex: JSONException) {
                        // A JSONException is only logged, with no dialog.
                        ex.printStackTrace()
                    } catch (ex: IllegalStateException) {
                        ex.printStackTrace()
                        activity.showInternetErrorDialog()
                    } catch (ex: JsonSyntaxException) {
                        ex.printStackTrace()
                        activity.showInternetErrorDialog()
                    }

                }
            }
        }
    }

    override fun onFailure(call: Call, ex: IOException) {
        ex.printStackTrace()
        println("failed")
        // Uses the filter-specific dialog, whose yes handler can fetch the filter list again.
        activity.showInternetErrorForFilterDialog()
    }

}
