/*
 * Handles the first list load. A JSON reply is parsed, the dispatch group is left at once, and a
 * notify block is registered that, on the UI thread, appends the parsed items, sorts them, builds
 * the adapter, attaches it to the RecyclerView and sets up load-more and location status. HTML
 * replies show the server error dialog, and a network failure or a Gson parse failure shows the
 * internet error dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.DispatchGroup
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

/**
 * Handles the first load: leaves the dispatch group, then fills the list and builds the adapter
 * once every other party has left.
 */
class FetchJsonCallback(private val activity: NotdiensteMainActivity, private val dispatchGroup: DispatchGroup) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")
        activity.showInternetErrorDialog()
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body
        if (body != null){
            val string = body.string()
            val gson = GsonBuilder().create()

            try {
                // An HTML response means the server reported an error
                if (string.startsWith("<")){
                    activity.config.showCustomDialogForServerError(activity)
                } else {
                    val notdiensteFeed = gson.fromJson(string, NotdiensteDataModel::class.java) ?: return
                    val feedSize = notdiensteFeed.itemsEntity.size
                    dispatchGroup.leave()
                    dispatchGroup.notify{
                        println("notify ")
                        // The block closes over notdiensteFeed and feedSize, so it uses this parse
                        // even though it runs later.
                        activity.runOnUiThread{
                            // The items are added and sorted on the UI thread, so no layout pass
                            // sees them before the adapter does.
                            for(j in 0 until feedSize){
                                println("otdiensteFeed    " + notdiensteFeed.itemsEntity.size)
                                activity.notdiensteItems.add(notdiensteFeed.itemsEntity[j])
                                println("isYesterday    " + this.activity.notdiensteItems.size)
                                println("items in    " + this.activity.notdiensteItems[j]!!.bezeichnung)

                            }
                            activity.sortingWithDistance()
                            // The adapter is created only after the list is filled and sorted; it
                            // replaces any earlier activity.adapter and is the instance
                            // DoRefreshRunnable later notifies.
                            this@FetchJsonCallback.activity.adapter = NotdiensteItemsListAdapter(this@FetchJsonCallback.activity.scrollView, this@FetchJsonCallback.activity.notdiensteRecyclerView, this@FetchJsonCallback.activity, this@FetchJsonCallback.activity.notdiensteItems)
                            this@FetchJsonCallback.activity.notdiensteRecyclerView.adapter = activity.adapter
                            activity.adapter.setLoadMore(this@FetchJsonCallback.activity)
                            activity.adapter.getUserLocationStatus()
                        }
                    }
                    // These lines run on the callback thread as soon as the block is registered,
                    // not inside it, so they do not wait for the adapter to be built.
                    activity.itemsJsonFetchCompletionFlag = true
                    activity.dismissLoadingView()
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()

            }catch (ex: IllegalStateException){
                activity.showInternetErrorDialog()
                ex.printStackTrace()

            }catch (ex:JsonSyntaxException){
                activity.showInternetErrorDialog()
                ex.printStackTrace()
            }
        }
    }
}
