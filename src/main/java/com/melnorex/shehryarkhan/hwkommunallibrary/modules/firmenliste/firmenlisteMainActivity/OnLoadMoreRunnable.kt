/*
 * Builds and enqueues the next-page request when the company list asks for more items. The URL
 * comes from firmenUrl, or from unlimitedUrl with filterUrlIn in filter state. It is stored in the
 * shared url ref before use. OnLoadMoreCallback handles the response and reads beforeCount through
 * this object.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.util.Log
import java.util.logging.Logger
import kotlin.jvm.internal.Ref
import okhttp3.Request

class OnLoadMoreRunnable(
    val activity: FirmenlisteMainActivity,
    private val url: Ref.ObjectRef<String>,
    val beforeCount: Int
) : Runnable {
    override fun run() {
        // The offset is the index of the current last row. For example, 21 rows give index 20, and
        // that row is removed at the end of run.
        val index = activity.firmenItems.size - 1
        val limitAmount: Int = activity.limitAmount
        Log.e("index itemsLoadMore", index.toString())

        println("onLoadMore  " + activity.filterState)

        if (!activity.filterState) {
            url.element = activity.config.firmenUrl(index, limitAmount)
        } else {
            url.element = activity.config.unlimitedUrl(activity.filterUrlIn, index, limitAmount)
        }

        Logger.getLogger(activity.javaClass.name).warning("beforeCount" + beforeCount)
        Logger.getLogger(activity.javaClass.name).warning(url.element)

        val request = Request.Builder().url(url.element!!).build()
        activity.client.newCall(request)
            .enqueue(OnLoadMoreCallback(this@OnLoadMoreRunnable))

        // remove the last item
        if (activity.firmenItems.size != 0) {
            try {
                activity.firmenItems.removeAt(activity.firmenItems.size - 1)
                activity.adapter.notifyItemRemoved(activity.firmenItems.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
