/*
 * Deletes every document returned by a completed bookmark query from the current user's Bookmarks
 * subcollection. Each document gets its own delete. Each delete reports separately through
 * DatabaseService.DeleteItemSuccessListener or DeleteFailureListener, and both reach this object's
 * handler.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.QuerySnapshot
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication

class DeleteItemCompleteListener : OnCompleteListener<QuerySnapshot>{

    lateinit var service:DatabaseService
    lateinit var handler: DatabaseService.ResultHandler<String>



    constructor(service1: DatabaseService, h1:DatabaseService.ResultHandler<String>)
    {
        service = service1
        handler = h1
    }



    override fun onComplete(task: Task<QuerySnapshot>)
    {
        // A failed query deletes nothing and reports the failure to the handler.
        if (!task.isSuccessful)
        {
            // A failed query deletes nothing. It reports through the same failure path as a failed
            // delete, with a fallback exception when the task carries none.
            DeleteFailureListener(this).onFailure(task.exception ?: Exception("Bookmark query failed"))
        }
        else
        {
            for (document in task!!.result)
            {
                // The path is users/{GlobalApplication.userID}/Bookmarks/{document id}. Deletes
                // are not awaited, so two matches give two handler callbacks, and an empty result
                // gives none.
                service?.db?.collection("users")?.document(GlobalApplication.userID.toString())?.collection("Bookmarks")?.document(document.id)?.delete()
                    ?.addOnSuccessListener(DatabaseService.DeleteItemSuccessListener(this))
                    ?.addOnFailureListener(DeleteFailureListener(this))
            }
        }


    }

}
