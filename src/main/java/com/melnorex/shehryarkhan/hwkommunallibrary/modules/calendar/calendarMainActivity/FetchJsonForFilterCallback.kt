/*
 * Handles the response to a filtered calendar fetch. The parsed items are appended to
 * calendarItems as it stands on the UI thread, and the existing adapter is notified of the insert.
 * An empty result disables the swipe container and shows the no-items text; a non-empty result
 * does the opposite. Bodies starting with "<" go to the server-error dialog, and parse errors
 * close the hud and show the internet error dialog. Network failures show a GeneralDialogFragment
 * built from the mainConfig strings.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.util.Log
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class FetchJsonForFilterCallback(val activity: CalendarMainActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        val myResponse = response.body?.string() ?: return



        val gson = GsonBuilder().create()

        try {


            // A body starting with "<" is routed to the server-error dialog and nothing is added.
            if (myResponse.startsWith("<")) {

                activity.config.showCustomDialogForServerError(activity)
            } else {


                // If Gson returns null, the callback ends with the list unchanged.
                val feed: CalendarDataModel = gson.fromJson(myResponse, CalendarDataModel::class.java) ?: return


                activity.runOnUiThread {
                    // The items are added here on the UI thread, so no layout pass sees them
                    // before the insert is notified.
                    var i = 0
                    val size: Int = feed.items.size
                    while (i < size) {

                        activity.calendarItems.add(feed.items[i])

                        i++

                    }

                    // The notified range is counted from 0 over the whole list; e.g. 6 filtered
                    // items added to an empty list give positions 0 to 5.
                    activity.adapter.notifyItemRangeInserted(0, activity.calendarItems.size)

                    activity.adapter.setLoaded()



                    // An empty result turns off pull-to-refresh and shows the no-items text; a
                    // later non-empty result re-enables it and hides the text.
                    if (feed.items.isEmpty()) {

                        val refreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer)
                        refreshLayout.isEnabled = false

                        activity.noItemsFetchedTextView.visibility = View.VISIBLE

                    } else {

                        val refreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer)
                        refreshLayout.isEnabled = true

                        activity.noItemsFetchedTextView.visibility = View.GONE

                    }


                }


            }

        } catch (j: JSONException) {
            // A JSONException is only printed, with no hud dismissal or dialog.
            j.printStackTrace()
        } catch (e :IllegalStateException){

            activity.hud?.dismiss()
            e.printStackTrace()

            activity.showInternetErrorDialog()

        }catch (e :JsonSyntaxException){


            activity.hud?.dismiss()
            e.printStackTrace()

            activity.showInternetErrorDialog()

        }
    }

    /**
     * On network failure only the dialog is shown; the list and the swipe state are left
     * untouched.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()

        println("failed")


        val generalDialogFragment = GeneralDialogFragment.newInstance(
            activity.mainConfig.alertInternetBrokenServicesTitle,
            activity.mainConfig.alertInternetBrokenServicesMessage,
            activity.mainConfig.internetBrokenServicesActionTitleOne,
            activity.mainConfig.internetBrokenServicesActionTitleTwo
        )

        try {

            generalDialogFragment.show(activity.supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }



    }
}
