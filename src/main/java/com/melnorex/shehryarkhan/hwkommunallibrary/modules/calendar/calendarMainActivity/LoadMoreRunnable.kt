/*
 * Loads the next page of calendar entries for CalendarMainActivity's list. run picks the paged or
 * filtered URL from the current item count and stores it in the shared url reference. It then
 * enqueues an OkHttp request and at once removes the list's last item. The asynchronous response
 * appends the parsed items on the UI thread and notifies the adapter, and it shows the
 * no-more-items snackbar when the count did not grow. Each outcome calls adapter.setLoaded,
 * including server errors and network failure.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.GeneralDialogFragment
import android.util.Log
import org.json.JSONException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

/**
 * url is a Ref shared with the caller, so the URL chosen in run is visible outside this object.
 * beforeCount is compared with the list size after the new items are added.
 */
class LoadMoreRunnable constructor(val activity:CalendarMainActivity, inputUrl:Ref.ObjectRef<String?>, val beforeCount:Int) : Runnable {

    private var url = inputUrl
    override fun run() {
        // The offset is one less than the current size. For example, 21 items give 20, which is
        // also the list's size once its last item is removed at the end of run.
        val limitStart = activity.calendarItems.size - 1
        val limitAmount = activity.limitAmount
        println("onLoadMore  " + activity.filterState)

        if (!activity.filterState) {
            url.element = activity.config.calendarUrl(limitStart, activity.limitAmount)
        } else {
            url.element = activity.config.unlimitedUrl(activity.filterUrlIn, limitStart, activity.limitAmount)
        }

        Logger.getLogger(CalendarMainActivity::class.java.getName()).warning("beforeCount" + beforeCount)
        Logger.getLogger(CalendarMainActivity::class.java.getName()).warning(url.element)

        val request = Request.Builder().url(url.element!!).build()

        // enqueue returns at once, so the removal at the end of run happens before any response
        // callback.
        activity.client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {

                val data = response.body?.string()
                if (data != null) {
                    val builder = GsonBuilder()
                    val gson = builder.create()
                    if (gson != null) {

                        var calendarModel: CalendarDataModel?

                        try {
                            // An HTML page instead of JSON means the server reported an error.
                            // Every path that adds no page marks the adapter loaded, so scrolling
                            // can load more again.
                            if (data.startsWith("<")) {
                                activity.config.showCustomDialogForServerError(activity)
                                activity.runOnUiThread { activity.adapter.setLoaded() }

                            } else {
                                calendarModel = gson.fromJson(data, CalendarDataModel::class.java)

                                if (calendarModel != null) {
                                    val size = calendarModel.items.size
                                    println(size)

                                    // The add loop, the notify and the count check all run in this
                                    // one UI-thread block, so afterCount includes every new item.
                                    activity.runOnUiThread(Runnable {
                                        for (i in calendarModel.items.indices) {

                                            // New items are added on the UI thread, right before
                                            // the adapter is notified.
                                            activity.calendarItems.add(calendarModel.items[i])
                                        }
                                        activity.adapter.notifyDataSetChanged()
                                        activity.adapter.setLoaded()
                                        val afterCount = activity.calendarItems.size
                                        Logger.getLogger(CalendarMainActivity::class.java.getName()).warning("afterCount" + afterCount)

                                        // For example, beforeCount 20 and an empty page leave
                                        // afterCount at 20, so the snackbar shows. Five new items
                                        // give 25 and no snackbar.
                                        if (beforeCount == afterCount) {
                                            activity.noMoreItemsSnackBar()
                                        }
                                    })
                                } else activity.runOnUiThread { activity.adapter.setLoaded() }
                            }

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            activity.runOnUiThread { activity.adapter.setLoaded() }
                        } catch (e: IllegalStateException) {
                            // Either Gson failure hides the HUD and shows the internet error
                            // dialog, and it still releases the adapter's loading state.
                            activity.hud?.dismiss()
                            e.printStackTrace()
                            activity.showInternetErrorDialog()
                            activity.runOnUiThread { activity.adapter.setLoaded() }
                        } catch (e: JsonSyntaxException) {
                            activity.hud?.dismiss()
                            e.printStackTrace()
                            activity.showInternetErrorDialog()
                            activity.runOnUiThread { activity.adapter.setLoaded() }
                        }

                    }
                }

            }


            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                // The loading state is released before the dialog, so a failure does not block
                // later loads. An exception from show is logged, not rethrown.
                activity.runOnUiThread { activity.adapter.setLoaded() }
                val alertDialog = GeneralDialogFragment.newInstance(activity.mainConfig.alertInternetBrokenServicesTitle, activity.mainConfig.alertInternetBrokenServicesMessage, activity.mainConfig.internetBrokenServicesActionTitleOne, activity.mainConfig.internetBrokenServicesActionTitleTwo)
                try {

                    alertDialog.show(activity.getSupportFragmentManager(), "dialog")

                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("e", e.toString())
                }
            }
        })

        // This runs on the calling thread right after enqueue. notifyItemRemoved gets the new
        // size, which equals the removed item's old index; for example, 21 items remove index 20.
        if (activity.calendarItems.size != 0) {
            activity.calendarItems.removeAt(activity.calendarItems.size - 1)
            activity.adapter.notifyItemRemoved(activity.calendarItems.size)
        }

    }
}
