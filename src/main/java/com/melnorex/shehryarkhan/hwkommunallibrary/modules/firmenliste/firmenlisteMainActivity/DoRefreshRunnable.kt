package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.util.Log
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import okhttp3.Request
import java.util.logging.Logger

/***********
 * LET DO ASYNC IN THE FORM
 * WHERE THE LOADING OPERATION
 * CAN BE DONE IN BACKGROUND THREAD
 * AND THEN THE UI CAN BE UPDATED
 * ON MAIN THREAD USING RUN ON UI THREAD
 */

internal class DoRefreshRunnable

    (val activity: FirmenlisteMainActivity, val dispatchGroup: DispatchGroup): Runnable {

        override fun run() {

            // The old count is taken before clearing so the adapter can be told exactly how many
            // rows disappeared, e.g. 20 items gives a removal of positions 0 to 19.
            val size = activity.firmenItems.size
            activity.firmenItems.clear()
            try {
                activity.adapter.notifyItemRangeRemoved(0, size)
            } catch (exception: Exception) {
                Log.e("Exception", exception.toString())
                // On failure no request is sent, so the dispatch group is never left by this
                // refresh.
                return
            }

            val urlString = activity.config.firmenUrl(activity.limitStart, activity.limitAmount)
            Logger.getLogger(activity.javaClass.name).warning(urlString)

            val request = Request.Builder().url(urlString).build()
            // The callback gets this runnable so it can reach the activity and leave the same
            // dispatch group once the new items are shown.
            activity.client.newCall(request)
                .enqueue(DoRefreshCallback(this))

        }


    }
