package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/**
 * Completion handler in case database is unable to store user's timestamp.
 */
class UploadUserFirstLaunchTimestampFailureListener(private val handler: DatabaseService.ResultHandler<String>) : OnFailureListener {
    /**
     * Reports with an empty title, so only the exception text reaches the handler.
     */
    override fun onFailure(e: Exception) {

        Log.e("error", "Error timestamp document" , e)
        handler.onFailure("", e.toString())
    }
}
