package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

/**
 * Changes the value of bookmark in the database when
 * bookmark has been edited by the user.
 *
 * Calls required listeners for success and failure.
 */
class UpdateBookmarkFieldCompleteListener(private val service: DatabaseService, private val newTitle: String, val handler: DatabaseService.ResultHandler<String>) : OnCompleteListener<QuerySnapshot> {
    /**
     * Each matching document gets its own update, and the handler is told once per document, not
     * once overall. A failed query, or one that finds no bookmark, reports a failure to the handler.
     */
    override fun onComplete(task: Task<QuerySnapshot>) {
        // Task successful
        if (task.isSuccessful) {
            if (task.result!!.isEmpty) UpdateBookmarkFieldFailureListener(this).onFailure(Exception("Bookmark not found"))
            // updates the title of every bookmark returned by the query
            for (document in task.result!!) {
                service.db.collection("users").document(GlobalApplication.userID.toString())
                        .collection("Bookmarks").document(document.id)
                        .update("title", newTitle)
                        .addOnSuccessListener(UpdateBookmarkFieldSuccessListener(this))
                        .addOnFailureListener(UpdateBookmarkFieldFailureListener(this))
            }
        } else UpdateBookmarkFieldFailureListener(this).onFailure(task.exception ?: Exception("Bookmark query failed"))
    }
}
