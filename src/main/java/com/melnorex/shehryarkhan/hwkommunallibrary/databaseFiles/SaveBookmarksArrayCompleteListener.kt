/*
 * Adds a bookmark's hash to the signed-in user's document once a read of that document finishes.
 * When the document exists and already has a bookmarkArray field, the hash is appended with an
 * array union. Otherwise the prepared parameter map is merged into the document with set. Each
 * path ends in the handler's onSuccess or onFailure, except a successful read with a null result,
 * which returns without calling either.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

/**
 * paramsComplete is written only when the array field or the whole document is missing, while md5
 * is used only on the update path.
 */
class SaveBookmarksArrayCompleteListener(
    private val service: DatabaseService,
    private val md5: String,
    val handler: DatabaseService.ResultHandler<String>,
    private val paramsComplete: MutableMap<String, Any>
) : OnCompleteListener<DocumentSnapshot> {
    override fun onComplete(task: Task<DocumentSnapshot>) {
        if (task.isSuccessful) {
            val myDoc = task.result ?: return
            if (myDoc.exists()) {
                // md5 hash array key check
                if (myDoc.get("bookmarkArray") != null) {
                    // arrayUnion adds the hash only if the array does not already contain it, so
                    // saving the same bookmark twice leaves a single entry.
                    Log.e("BOOKMARKS_ARRAY", "not null")

                    // if key already exists then use update command to add hashKey to the list
                    service.db.collection("users").document(GlobalApplication.userID.toString())
                            .update("bookmarkArray", FieldValue.arrayUnion(md5))
                    handler.onSuccess("Success")
                } else {
                    Log.e("BOOKMARKS_ARRAY", "null")
                    // SetOptions.merge() keeps the document's other fields and writes only the
                    // keys present in paramsComplete.
                    service.db.collection("users")
                            .document(GlobalApplication.userID.toString())
                            .set(paramsComplete, SetOptions.merge())
                            .addOnSuccessListener {
                                Log.e("data", "DocumentSnapshot added")
                                handler.onSuccess("Success")
                            }
                            .addOnFailureListener { e ->
                                Log.e("stored_level", "Error adding document", e)
                                handler.onFailure("Failed", e.toString())
                            }
                }
                // user doc doesn't exist yet so the document is set with the complete params
            } else {
                // A missing document takes the same merge write as a missing array field, so in
                // both cases the keys come from paramsComplete.
                service.db.collection("users")
                        .document(GlobalApplication.userID.toString())
                        .set(paramsComplete, SetOptions.merge())
                        .addOnSuccessListener { documentReference ->
                            Log.e("data", "DocumentSnapshot added")
                            handler.onSuccess("Success")
                        }
                        .addOnFailureListener { e ->
                            Log.e("stored_level", "Error adding document", e)
                            handler.onFailure("Failed", e.toString())
                        }
            }
        } else {
            // A failed read is reported to the handler as a failure.
            Log.e("task", "unSuccessful")
            handler.onFailure("Failed", task.exception.toString())
        }
    }
}
