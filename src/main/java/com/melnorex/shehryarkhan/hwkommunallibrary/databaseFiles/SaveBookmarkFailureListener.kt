/*
 * Logs a failed bookmark save and forwards the exception text, with an empty title, to the
 * handler's onFailure.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class SaveBookmarkFailureListener : OnFailureListener{

    lateinit var handler : DatabaseService.ResultHandler<String>


    constructor(h1:DatabaseService.ResultHandler<String>)
    {
        handler = h1
    }


    override fun onFailure(e: Exception)
    {
        Log.e("error",  "Error adding document", e)
        handler?.onFailure("",e.toString())

    }
}
