/*
 * Handles the response to the main calendar fetch. It appends the parsed items to calendarItems,
 * then builds a new CalendarItemsListAdapter over that list and attaches it to the RecyclerView
 * with the activity as its load-more listener. When notificationItemId is not -1, it looks for
 * that id among the loaded items. If found, it opens CalendarSingleItemDetailsActivity for it; if
 * not, it hands over to jsonFetchForNotification. Bodies starting with "<" go to the server-error
 * dialog, parse errors to the internet error dialog, and network failures to a
 * GeneralDialogFragment.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.content.Intent
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarSingleItemDetails.CalendarSingleItemDetailsActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException
import java.io.Serializable

class FetchJsonCallback(val activity: CalendarMainActivity) : Callback {
    override fun onResponse(call: Call, response: Response) {
        // A missing body ends the callback without touching the list or the hud.
        val myResponse = response.body?.string() ?: return


        val gson = GsonBuilder().create()

        try {


            // A body starting with "<" goes to the server-error dialog and is not parsed.
            if (myResponse.startsWith("<")) {

                activity.config.showCustomDialogForServerError(activity)
            } else {


                // If Gson returns null, the callback ends before any UI work.
                val feed: CalendarDataModel = gson.fromJson(myResponse, CalendarDataModel::class.java)
                        ?: return


                // A new adapter replaces the old one on every call. The items are added on the UI
                // thread first, so no layout pass sees them before the adapter does, and the
                // notification item is searched among them afterwards.
                activity.runOnUiThread {
                    var i = 0
                    val size: Int = feed.items.size
                    while (i < size) {

                        activity.calendarItems.add(feed.items[i])

                        println("ejniu    ${activity.calendarItems.size}")
                        println("items in    ${activity.calendarItems[i]!!.autor}")

                        i++

                    }

                    // The adapter is rebuilt over the same calendarItems list, so it shows
                    // everything the list holds, not just this feed.
                    activity.adapter =
                            CalendarItemsListAdapter(activity.calendarRecyclerView, activity, activity.calendarItems)
                    activity.calendarRecyclerView.adapter = activity.adapter

                    // setLoadMore is called on each new adapter, so the activity stays registered
                    // with whichever adapter is current.
                    activity.adapter.setLoadMore(activity)




                    // -1 means there is no pending item from a notification.
                    if (activity.notificationItemId != -1) {

                        var calendarItems: CalendarItems? = null


                        // A linear search that stops at the first id match; e.g. with id 42 at
                        // position 5, positions 0 to 5 are checked.
                        for (item in activity.calendarItems) {
                            if (item!!.id == activity.notificationItemId) {
                                calendarItems = item
                                break
                            }
                        }



                        if (calendarItems != null) {


                            Log.e("resultfindItemNo", " ${calendarItems.autor}")



                            val intent = Intent(activity, CalendarSingleItemDetailsActivity::class.java)
                            intent.putExtra("CALENDAR_ITEM", calendarItems as Serializable)

                            // The id is reset before the detail screen opens, so a later fetch
                            // through this callback does not open the same item again.
                            activity.notificationItemId = -1

                            activity.hud?.dismiss()

                            activity.startActivity(intent)
                        } else {


                            // The item is not on this page, so the search goes on in
                            // jsonFetchForNotification; the hud is left showing on this path.
                            activity.jsonFetchForNotification()
                        }


                    } else {
                        Log.e("notificationItemId", " ${activity.notificationItemId}")
                        activity.hud?.dismiss()
                    }
                }


            }

        } catch (j: JSONException) {
            // A JSONException is only printed; the hud is not dismissed.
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
     * Network failure path: only the dialog is shown; the list, adapter and hud are left as they
     * are.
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

        // Showing is guarded, so a failed show, such as after the activity's state was saved, is
        // only logged.
        try {

            generalDialogFragment.show(activity.supportFragmentManager, "dialog")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("e", Unit.toString())
        }


    }
}
