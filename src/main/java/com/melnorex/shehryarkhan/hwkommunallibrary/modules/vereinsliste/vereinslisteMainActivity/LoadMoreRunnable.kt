/*
 * Loads the next page of entries when the list scrolls to its end. The URL comes from the
 * activity's config, either the plain list or the filtered query depending on filterState, and is
 * written into the shared url reference so the caller sees it too. The request is queued on the
 * activity's OkHttp client. Its callback runs off the main thread and posts list changes and
 * adapter.setLoaded() to the UI thread. Right after queuing, without waiting for the reply, the
 * last entry of vereinsItems is removed.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.util.logging.Logger
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException

internal class LoadMoreRunnable(private val activity:VereinsMainActivity, private val url: Ref.ObjectRef<String>, private val beforeCount:Int): Runnable {
    override fun run() {
        // The offset is one less than the current item count, so 20 items give start 19; the page
        // size is always limitAmount.
        val start = activity.vereinsItems.size - 1
        val end = activity.limitAmount

        println("onLoadMore  " +activity.filterState)
        if(!activity.filterState) {
            url.element = activity.config.vereinsUrl(start, end)
        }
        else
            url.element = activity.config.unlimitedUrl(activity.filterUrlIn, start, activity.limitAmount)

        Logger.getLogger(activity.javaClass.name).warning("beforeCount" + beforeCount)
        Logger.getLogger(activity.javaClass.name).warning(url.element)
        val request = Request.Builder().url(url.element).build()

        activity.client.newCall(request).enqueue(object : Callback {


            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {

                // string() reads the whole body at once; with a null body none of the branches
                // below runs.
                val responseString = response.body?.string()

                if (responseString != null){
                    val gson = GsonBuilder().create()

                    if (gson != null){
                        try {


                            // Every path that adds no page marks the adapter loaded, so scrolling
                            // can load more again.
                            if (responseString.startsWith("<")){
                                // A reply starting with '<' is taken as markup from the server
                                // rather than JSON, so a server-error dialog is shown and nothing
                                // is parsed.
                                activity.config.showCustomDialogForServerError(activity)
                                activity.runOnUiThread { activity.adapter.setLoaded() }
                            }else{
                                val vereins = gson.fromJson(responseString, VereinsDataModel::class.java)


                                if (vereins != null ){

                                    println(vereins.itemsEntity.size)


                                    // The list append and the adapter calls are posted together,
                                    // because RecyclerView adapter notifications belong on the
                                    // main thread.
                                    activity.runOnUiThread(object :Runnable{
                                        override fun run() {
                                            // Added on the UI thread, so no layout pass sees them
                                            // before the adapter does.
                                            for(i in vereins.itemsEntity.indices){

                                                activity.vereinsItems.add(vereins.itemsEntity[i])

                                            }
                                            try {
                                                activity.adapter.notifyDataSetChanged()
                                                activity.adapter.setLoaded()
                                            }catch (e: Exception){
                                                e.printStackTrace()
                                            }
                                            val afterCount = activity.vereinsItems.size
                                            Logger.getLogger(this.javaClass.name).warning("afterCount" + afterCount)

                                            // Equal counts mean the page added nothing. With
                                            // beforeCount 20 and an empty itemsEntity, afterCount
                                            // stays 20 and the no-more-items snackbar appears.
                                            if(beforeCount == afterCount) {
                                                activity.noMoreItemsSnackBar()

                                            }


                                        }

                                    })

                                } else activity.runOnUiThread { activity.adapter.setLoaded() }



                            }




                        }catch (jsonException: JSONException){
                            // A JSONException is only logged; the two Gson-related cases below
                            // also show the internet error dialog.
                            jsonException.printStackTrace()
                            activity.runOnUiThread { activity.adapter.setLoaded() }
                        }catch (npException: IllegalStateException){
                            activity.showInternetErrorDialog()
                            npException.printStackTrace()
                            activity.runOnUiThread { activity.adapter.setLoaded() }
                        }catch (jseException: JsonSyntaxException){
                            activity.showInternetErrorDialog()
                            jseException.printStackTrace()
                            activity.runOnUiThread { activity.adapter.setLoaded() }
                        }
                    }
                }


            }

            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                println("failed")
                activity.showInternetErrorDialog()
                // Network failures, including a cancelled call, show the error dialog and release
                // the loading state.
                activity.runOnUiThread { activity.adapter.setLoaded() }
            }

        })


        // This removal runs as soon as enqueue returns, not after the reply; on an empty list
        // nothing is removed.
        if(activity.vereinsItems.size != 0) {
            try {
                activity.vereinsItems.removeAt(activity.vereinsItems.size - 1)
                // After removeAt the size equals the removed index: 21 items become 20, and
                // position 20 is reported as removed.
                activity.adapter.notifyItemRemoved(activity.vereinsItems.size)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
