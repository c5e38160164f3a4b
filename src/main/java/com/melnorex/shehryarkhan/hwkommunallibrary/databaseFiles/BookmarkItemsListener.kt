/*
 * Listens to a Firestore bookmark query and turns each snapshot into a refresh of the bookmark
 * lists. On an error, it only reports to handler.onFailure. Otherwise it posts one
 * BookmarkListener notification per document change, clears both lists, and asks the service for
 * the md5 array. A BookmarkItemsFetchHandler holding this listener and the snapshot completes the
 * refill and calls the handler.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.app.Activity
import android.util.Log
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkItemModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

class BookmarkItemsListener : EventListener<QuerySnapshot>{

    val service:DatabaseService
    val handler:DatabaseService.ResultHandler<MutableList<BookmarkItemModel>>
    val activity:Activity
    /**
     * Caller-supplied list filled in place, so the caller sees the results through its own
     * reference. It is cleared here and again by the fetch handler.
     */
    var bookmarkItemsIn:MutableList<BookmarkItemModel>

    constructor(service1:DatabaseService,h1:DatabaseService.ResultHandler<MutableList<BookmarkItemModel>>, activity1:Activity, arrayToFill:MutableList<BookmarkItemModel>)
    {
        service = service1
        handler = h1
        activity = activity1
        bookmarkItemsIn = arrayToFill
    }


    override fun onEvent(snapshots: QuerySnapshot?, e: FirebaseFirestoreException?)
    {
        // Returning before the lists are cleared keeps their previous contents after a listen
        // error.
        if (e != null)
        {
            Log.e("TAG", "listen:error", e)

            handler?.onFailure("No Item","Empty")
            return
        }

        for (dc in snapshots!!.documentChanges)
        {
            // One notification per change: a snapshot with three added documents posts three ADDED
            // notifications before the lists are refetched.
            when (dc.getType())
            {
                DocumentChange.Type.ADDED -> {
                    Log.e("ADDED", "Error adding document", e)
                    var dataReturn = HashMap<String, String>()
                    dataReturn["Result"] = "ADDED"
                    NotificationCenter.postNotification(this.activity, NotificationType.BookmarkListener, dataReturn)


                }

                DocumentChange.Type.MODIFIED->
                {
                    Log.e("MODIFIED", "Error adding document", e)
                    var dataReturn = HashMap<String, String>()
                    dataReturn["Result"] = "MODIFIED"
                    NotificationCenter.postNotification(this.activity, NotificationType.BookmarkListener, dataReturn)

                }

                DocumentChange.Type.REMOVED->
                {
                    Log.e("REMOVED", "Error adding document", e)
                    var dataReturn = HashMap<String, String>()
                    dataReturn["Result"] = "REMOVED"
                    NotificationCenter.postNotification(this.activity, NotificationType.BookmarkListener, dataReturn)

                }
            }
        }

        // Cleared before the asynchronous md5 fetch, so readers see empty lists until
        // BookmarkItemsFetchHandler refills them.
        bookmarkItemsIn.clear()
        DatabaseService.bookmarkItems.clear()


        // The snapshot goes with the request so items are built only after the md5 array result
        // arrives.
        service.fetchMd5Array(BookmarkItemsFetchHandler(this, snapshots!!, e))

    }


}
