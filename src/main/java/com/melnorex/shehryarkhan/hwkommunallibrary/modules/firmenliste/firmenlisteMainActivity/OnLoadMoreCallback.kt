/*
 * Handles the OkHttp response to a load-more request enqueued by OnLoadMoreRunnable. The body is
 * parsed with Gson into FirmenDataModel, and its items are appended to the activity's firmenItems
 * on the UI thread. The adapter is then refreshed and marked loaded. The error branches release
 * the adapter's loading state through releaseLoading, and some also show the internet error
 * dialog. The owner's beforeCount is compared with the new list size to decide whether the
 * no-more-items snackbar appears.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.util.logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

class OnLoadMoreCallback(private val owner: OnLoadMoreRunnable) : Callback {
    /**
     * Posts adapter.setLoaded to the UI thread so the list stops waiting for this page; exceptions
     * are printed and not rethrown.
     */
    private fun releaseLoading() {
        owner.activity.runOnUiThread {
            try {
                owner.activity.adapter.setLoaded()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // A null body skips all handling, including releaseLoading.
        response.body?.string()?.let {
            val gson = GsonBuilder().create() ?: return
            try {
                // A body starting with '<' is taken as an HTML server error page rather than JSON,
                // so the server error dialog is shown.
                if (it.startsWith("<")) {
                    owner.activity.config.showCustomDialogForServerError(owner.activity)
                    releaseLoading()
                } else {
                    // Gson returns null for an empty body; in that case loading is released and
                    // nothing is added.
                    val firmenModel = gson.fromJson(it, FirmenDataModel::class.java) ?: run {
                        releaseLoading()
                        return
                    }

                    println(firmenModel.itemsEntity.size)

                    // List and adapter calls must run on the UI thread, which is why they are
                    // posted here instead of being made from the OkHttp callback.
                    owner.activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            // Items are appended in the order the server sent them, after any rows
                            // already present.
                            for (i in 0 until firmenModel.itemsEntity.size) {
                                owner.activity.firmenItems.add(firmenModel.itemsEntity[i])
                            }
                            try {
                                owner.activity.adapter.notifyDataSetChanged()
                                owner.activity.adapter.setLoaded()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            val afterCount = owner.activity.firmenItems.size
                            Logger.getLogger(this@OnLoadMoreCallback.javaClass.name).warning("afterCount$afterCount")
                            // also check if after count is same as before count
                            if (owner.beforeCount == afterCount) {
                                owner.activity.noMoreItemsSnackBar()
                            }
                        }
                    })

                }
            } catch (e: JSONException) {
                e.printStackTrace()
                releaseLoading()
            } catch (e: IllegalStateException) {
                // Unlike JSONException, this branch and the JsonSyntaxException branch also show
                // the internet error dialog.
                e.printStackTrace()
                owner.activity.showInternetErrorDialog()
                releaseLoading()
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                owner.activity.showInternetErrorDialog()
                releaseLoading()
            }

        }
    }

    /**
     * On a network failure, shows the internet error dialog and releases loading so another
     * load-more can start.
     */
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        owner.activity.showInternetErrorDialog()
        releaseLoading()
    }
}
