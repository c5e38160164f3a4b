/*
 * Failure callback for a timestamp upload: it logs the exception and passes its string form to the
 * handler with an empty first argument.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

class UploadUserTimestampFailureListener(private val handler: DatabaseService.ResultHandler<String>) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("error", "Error timestamp document" , e)
        handler.onFailure("", e.toString())
    }
}
