/*
 * Handles the reply that supplies the filter choices for the list. On OkHttp's callback thread, a
 * parsed non-null response appends each item's bezeichnung and id to
 * vereinsFilterSelectedValueItems as a VereinsFilterSelectedDataModel. It then posts to the UI
 * thread to tint and enable the search icon. Network failures show the filter-specific error
 * dialog, while Gson parse errors show the general internet error dialog. In neither case is the
 * icon enabled.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsFilterView.VereinsFilterSelectedDataModel
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException

class VereinsFilterItemsCallback(private val activity: VereinsMainActivity): Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        println("failed")

        activity.showInternetErrorForFilterDialog()
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {

        val responseString = response.body?.string()

        if (responseString != null){
            val gson = GsonBuilder().create()

            if (gson != null){
                try {


                    if (responseString.startsWith("<")){
                        // A reply starting with '<' is treated as a server error page. No filter
                        // items are added, and the search icon stays as it was.
                        activity.config.showCustomDialogForServerError(activity)
                    }else{
                        val vereins = gson.fromJson(responseString, VereinsFilterDataModel::class.java)


                        if (vereins != null ){




                            // Items are appended without clearing the list first, so a second
                            // successful reply adds the same choices again.
                            for(i in vereins.items.indices){


                                activity.vereinsFilterSelectedValueItems.add(
                                    VereinsFilterSelectedDataModel(
                                                        vereins.items[i].bezeichnung,
                                                        vereins.items[i].id
                                    )
                                )


                                println("config.vereinsFilterItems"+vereins.items[i].bezeichnung)
                            }

                            activity.runOnUiThread(object :Runnable{
                                override fun run() {
                                    println("config.vereinsFilterSelectedValueItems "+activity.vereinsFilterSelectedValueItems.size)

                                    // The search icon becomes usable only here, after the choices
                                    // are in place.
                                    activity.searchIconImageView.setColorFilter(DefaultConfig.defaultTintColor)
                                    activity.searchIconImageView.isEnabled = true
                                }

                            })

                        }



                    }




                }catch (jsonException: JSONException){
                    // A JSONException is only logged and shows no dialog.
                    jsonException.printStackTrace()
                }catch (npException: IllegalStateException){
                    activity.showInternetErrorDialog()
                    npException.printStackTrace()
                }catch (jseException: JsonSyntaxException){
                    activity.showInternetErrorDialog()
                    jseException.printStackTrace()
                }
            }
        }


    }
}
