package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/**
 * Failure handler if the bookmark title could not be updated.
 */
class UpdateBookmarkFieldFailureListener(private val parent: UpdateBookmarkFieldCompleteListener) : OnFailureListener {
    /**
     * Called once per failed document update, so the handler can be called more than once.
     */
    override fun onFailure(e: Exception) {
        Log.e("error", "Error deleting document", e)
        parent.handler.onFailure("", e.toString())
    }
}
