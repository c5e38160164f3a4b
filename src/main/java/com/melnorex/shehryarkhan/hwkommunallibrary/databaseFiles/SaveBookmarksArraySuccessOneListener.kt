/*
 * Reports a completed bookmarks array write to the wrapped SaveBookmarksArrayCompleteListener's
 * handler with the fixed value "Success".
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

class SaveBookmarksArraySuccessOneListener : OnSuccessListener<Void> {

    var outer : SaveBookmarksArrayCompleteListener

    constructor(out: SaveBookmarksArrayCompleteListener)
    {
        outer = out
    }


    override fun onSuccess(data: Void?)
    {
        Log.e("success", "DocumentSnapshot added with ID: " + data)
        outer?.handler?.onSuccess("Success")
    }

}
