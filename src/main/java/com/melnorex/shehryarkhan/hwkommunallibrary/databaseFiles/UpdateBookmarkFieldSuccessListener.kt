/*
 * Success callback for one bookmark title update; it passes a fixed Success string to the handler
 * held by the listener that issued the update.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Completion handler after bookmark title has been edited.
 */
class UpdateBookmarkFieldSuccessListener(private val parent: UpdateBookmarkFieldCompleteListener) : OnSuccessListener<Void> {
    override fun onSuccess(aVoid: Void?) {
        Log.e("success", "deleted with ID: $aVoid")
        parent.handler.onSuccess("Success")
    }

}
