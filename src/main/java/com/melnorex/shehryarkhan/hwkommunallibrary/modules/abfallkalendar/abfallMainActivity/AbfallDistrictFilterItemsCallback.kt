/*
 * Takes the reply to the district list request and turns each district in the JSON feed into a
 * selectable entry holding its bezeichnung and id. Then, on the UI thread, it tints and enables
 * the search icon. An HTML body shows the server-error dialog, a parse failure shows the internet
 * error dialog, and a network failure shows the filter variant of that dialog.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.DefaultConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallDistrictFilterSelectedDataModel
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.AbfallFilterDistrictDataModel

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONException

 class AbfallDistrictFilterItemsCallback(private val activity: AbfallMainActivity) : Callback {
     override fun onResponse(call: Call, response: Response) {
         // A missing body returns with no dialog and leaves the search icon as it was.
         val responseData: String = response.body?.string() ?: return
         val gson = GsonBuilder()
             .create()
         try {
             run {
                 // An HTML body means the server answered with an error page
                 if (responseData.startsWith("<")) {
                     activity.config.showCustomDialogForServerError(activity)
                 } else {
                     // A null feed, as Gson gives for an empty body, also returns silently.
                     val feed =
                         gson.fromJson(responseData, AbfallFilterDistrictDataModel::class.java)
                             ?: return
                     for (i in 0 until feed.items.size) {
                         // Entries are added before the switch to the UI thread, and the list is
                         // not cleared here, so a second reply adds every district again; a feed
                         // of two districts grows the list by two each time.
                         activity.abfallDistrictFilterSelectedValueItems.add(
                             AbfallDistrictFilterSelectedDataModel(feed.items[i].bezeichnung, feed.items[i].id)
                         )
                         println("config.abfallFilterItemsIn" + feed.items[i].bezeichnung)
                     }
                     activity.runOnUiThread(Runnable {
                         println("config.abfallDistrictFilterSelectedValueItems " + activity.abfallDistrictFilterSelectedValueItems.size)
                         // This runs only after the loop has added every district, so the icon
                         // becomes usable with the whole list in place.
                         activity.searchIconImageView.setColorFilter(DefaultConfig.defaultTintColor)
                         activity.searchIconImageView.setEnabled(true)
                     })
                 }
             }
         } catch (e: JSONException) {
             e.printStackTrace()
         } catch (e: IllegalStateException) {
             e.printStackTrace()
             activity.showInternetErrorDialog()
         } catch (e: JsonSyntaxException) {
             e.printStackTrace()
             activity.showInternetErrorDialog()
         }
     }

     override fun onFailure(call: Call, e: IOException) {
         e.printStackTrace()
         println("failed")
         activity.showInternetErrorForFilterDialog()
     }
 }
