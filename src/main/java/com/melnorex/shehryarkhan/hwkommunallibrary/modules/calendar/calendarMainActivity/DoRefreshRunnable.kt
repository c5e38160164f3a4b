/*
 * Reloads the calendar list. run() empties calendarItems and tells the adapter, then sends an
 * asynchronous request built from limitStart and limitAmount. The response is parsed with Gson
 * into CalendarDataModel, and the items are added on the UI thread. An empty or non-empty result
 * switches the swipe container and the no-items text. Parse errors close the hud and show the
 * internet error dialog. A network failure shows a GeneralDialogFragment built from the mainConfig
 * strings.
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
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException
import java.util.logging.Logger

class DoRefreshRunnable(val activity: CalendarMainActivity) : Runnable {
    override fun run() {
        // The size is read before clear(), because afterwards it is 0 and the removal notice would
        // cover nothing; e.g. 12 items give notifyItemRangeRemoved(0, 12).
        val previousSize = activity.calendarItems.size
        activity.calendarItems.clear()
        activity.adapter.notifyItemRangeRemoved(0,previousSize)
        // The URL depends on the paging values limitStart and limitAmount held by the activity; it
        // is logged at warning level before the request is sent.
        val calendarUrl = activity.config.calendarUrl(activity.limitStart, activity.limitAmount)
        Logger.getLogger(CalendarMainActivity::class.java.name).warning(calendarUrl)
        val request = Request.Builder()
            .url(calendarUrl)
            .build()



        // enqueue returns at once and OkHttp calls back on its own worker thread, which is why
        // every view change below is posted with runOnUiThread.
        activity.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                // The spinner is stopped on every path, error paths included.
                activity.runOnUiThread { activity.swipeToRefreshLayout.isRefreshing = false }
                // The body can be read only once. A response without a body ends here and leaves
                // the list empty, since run() already cleared it.
                val myResponse = response.body?.string() ?: return



                val gson = GsonBuilder().create()
                try {


                    // A body starting with "<" is not treated as JSON; it goes to the server-error
                    // dialog and nothing is added.
                    if (myResponse.startsWith("<")) {

                        activity.config.showCustomDialogForServerError(activity)
                    } else {

                        // If Gson returns null, the callback ends with nothing added.
                        val feed: CalendarDataModel = gson.fromJson(myResponse, CalendarDataModel::class.java) ?: return
                        activity.runOnUiThread {
                            var i = 0
                            val size: Int = feed.items.size
                            while (i < size) {

                                // Items are appended on the UI thread, right before the adapter
                                // is told about the insertion.
                                activity.calendarItems.add(feed.items[i])

                                i++

                            }

                            // The range starts at 0 and spans the whole list; e.g. 8 items fetched
                            // into the emptied list give positions 0 to 7.
                            activity.adapter.notifyItemRangeInserted(0,activity.calendarItems.size)

                            activity.adapter.setLoaded()

                            activity.swipeToRefreshLayout.isRefreshing = false

                            // After an empty result, pull-to-refresh is turned off and the
                            // no-items text is shown. A later non-empty load turns it back on and
                            // hides the text.
                            if(feed.items.isEmpty()){

                                val refreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer)
                                refreshLayout.isEnabled = false

                                activity.noItemsFetchedTextView.visibility = View.VISIBLE

                            }else{

                                val refreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.calendar_swipeContainer)
                                refreshLayout.isEnabled = true

                                activity.noItemsFetchedTextView.visibility = View.GONE

                            }


                        }


                    }

                } catch (j: JSONException) {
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

            // Reached when the request could not be completed at all; the spinner is stopped on
            // the UI thread before the dialog is built.
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()

                println("failed")
                activity.runOnUiThread { activity.swipeToRefreshLayout.isRefreshing = false }


                val generalDialogFragment = GeneralDialogFragment.newInstance(
                    activity.mainConfig.alertInternetBrokenServicesTitle,

                    activity.mainConfig.alertInternetBrokenServicesMessage,
                    activity.mainConfig.internetBrokenServicesActionTitleOne,
                    activity.mainConfig.internetBrokenServicesActionTitleTwo
                )

                // The show call is guarded, so an exception from showing the dialog, such as after
                // the activity's state was saved, is only logged.
                try {

                    generalDialogFragment.show(activity.supportFragmentManager, "dialog")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("e", Unit.toString())
                }



            }
        })
    }
}
