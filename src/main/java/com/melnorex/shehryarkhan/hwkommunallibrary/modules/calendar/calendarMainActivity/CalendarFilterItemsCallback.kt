/*
 * Handles the HTTP response that lists the calendar filter options for CalendarMainActivity. For a
 * JSON body, it turns each returned item into a CalendarFilterSelectedDataModel of its bezeichnung
 * and id and appends it to the activity's calendarFilterSelectedValueItems. It then posts
 * JsonFetchCalendarFilterItemsRunnable to the UI thread. An HTML body, a parse error or a network
 * failure leads instead to one of the activity's error dialogs.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarFilterView.CalendarFilterSelectedDataModel
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class CalendarFilterItemsCallback internal constructor(val activity: CalendarMainActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // OkHttp calls this on a background thread, and string() reads the whole body once. A null
        // body ends the method with no dialog and no HUD change.
        val data = response.body?.string()
        if (data != null) {
            val builder = GsonBuilder()
            val gson = builder.create()
            if (gson != null) {
                try {
                    // An HTML page instead of JSON means the server reported an error
                    if(data.startsWith("<")){
                       activity.config.showCustomDialogForServerError(activity)
                    } else {
                        // Gson returns null for an empty body, and then the method returns before
                        // the UI runnable is posted.
                        val calendarFilterModel = gson.fromJson(data, CalendarFilterDataModel::class.java)
                                ?: return

                        // Items are appended in response order on this background thread. An empty
                        // items list still posts the runnable below.
                        for (i in calendarFilterModel.items.indices) {

                            activity.calendarFilterSelectedValueItems.add(CalendarFilterSelectedDataModel(calendarFilterModel.items[i].bezeichnung, calendarFilterModel.items[i].id))


                            println("config.calendarFilterItems"+calendarFilterModel.items[i].bezeichnung)


                        }

                        activity.runOnUiThread(JsonFetchCalendarFilterItemsRunnable(activity))
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: IllegalStateException) {
                    // A malformed or non-object body lands in one of these two handlers. Each
                    // hides the HUD before showing the internet error dialog.
                    activity.hud?.dismiss()
                    e.printStackTrace()
                    activity.showInternetErrorDialog()
                } catch (e: JsonSyntaxException){
                    activity.hud?.dismiss()
                    e.printStackTrace()
                    activity.showInternetErrorDialog()
                }

            }
        }
    }

    /**
     * Network failure dismisses the HUD and shows the dialog on the UI thread.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        // The dialog is built on the network thread, but the HUD is dismissed and the dialog shown
        // only inside the UI-thread block.
        val alertDialog = GeneralDialogFragment.newInstance(activity.mainConfig.alertInternetBrokenServicesTitle, activity.mainConfig.alertInternetBrokenServicesMessage, activity.mainConfig.internetBrokenServicesActionTitleOne, activity.mainConfig.internetBrokenServicesActionTitleTwo)
        activity.runOnUiThread {
            activity.hud?.dismiss()
            try {
                alertDialog.show(activity.supportFragmentManager, "dialog")

            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("e", e.toString())
            }
        }
    }
}
