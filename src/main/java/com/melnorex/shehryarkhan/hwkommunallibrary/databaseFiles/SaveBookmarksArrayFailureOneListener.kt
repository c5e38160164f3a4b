/*
 * Forwards a failed bookmarks array write, as exception text with an empty title, to the handler
 * of the SaveBookmarksArrayCompleteListener it wraps.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class SaveBookmarksArrayFailureOneListener : OnFailureListener{


    var outer :SaveBookmarksArrayCompleteListener


    constructor(out: SaveBookmarksArrayCompleteListener)
    {
        outer = out
    }


    override fun onFailure(e: Exception)
    {
        Log.e("error",  "Error adding document", e)
        outer?.handler?.onFailure("",e.toString())
    }


}
