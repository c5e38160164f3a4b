/*
 * Logs a failed bookmark delete and passes the exception text, with an empty title, to the handler
 * of the DeleteItemCompleteListener it wraps.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class DeleteFailureListener: OnFailureListener {


    lateinit var outer:DeleteItemCompleteListener


    constructor(out:DeleteItemCompleteListener)
    {
        outer = out
    }


    override fun onFailure(e: Exception)
    {
        Log.e("error",  "Error deleting document", e)
        outer?.handler?.onFailure("",e.toString())

    }

}
