/*
 * Watches the user's document and, while bookmarks are held in the shared
 * DatabaseService.bookmarkItems list, rebuilds that list in the order of the document's
 * bookmarkArray of hashes. A listen error, a missing document or an empty list sends a failure to
 * the handler instead. After a rebuild, a BookmarkFetchRefresh notification with Result set to
 * itemsRefresh is posted through NotificationCenter for the activity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.app.Activity
import android.util.Log
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkItemModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

class SetListenerOnUserDocEventListener(private val handler: DatabaseService.ResultHandler<String>, private val activity: Activity) : EventListener<DocumentSnapshot> {

    override fun onEvent(snapshots: DocumentSnapshot?, e: FirebaseFirestoreException?) {
        if (e != null) {
            Log.e("TAG", "listen:error", e)
            handler.onFailure("No Item", "Empty")
            return
        }

        // Pending writes mean the snapshot comes from the local cache before the server has
        // confirmed it; the label is used only in log and failure text.
        val source = if ((snapshots != null && snapshots.getMetadata().hasPendingWrites()))
            "Local"
        else
            "Server"

        if (snapshots != null && snapshots.exists()) {
            handler.onSuccess("success")
            Log.e("exists", "$source data: ${snapshots.data}")

            Log.e("arrayBook", "${DatabaseService.bookmarkItems.size}")
            if(DatabaseService.bookmarkItems.size != 0) {
                // set a back up list of bookmarks
                val bookmarkArray = snapshots.get("bookmarkArray") as? MutableList<String> ?: return
                val backUp = arrayListOf<BookmarkItemModel>()
                // The copy is needed because the shared list is cleared next and then refilled
                // from this backup.
                backUp.addAll(DatabaseService.bookmarkItems)

                DatabaseService.bookmarkItems.clear()

                bookmarkArray.forEach { itmOne ->
                    Log.e("TAG", itmOne)
                    try {
                        // first throws when no item matches, so unmatched hashes are dropped; for
                        // backup [A(h1), B(h2), C(h3)] and array [h3, h1] the list becomes [C, A].
                        val mat = backUp.first {   itmTwo -> itmTwo.urlMd5 == itmOne}
                        DatabaseService.bookmarkItems.add(mat)
                    } catch (e: Exception) {
                        // hashes without a matching backed-up bookmark are skipped
                    }
                }
                val map = hashMapOf<String, Any>()
                map["Result"] = "itemsRefresh"
                NotificationCenter.postNotification(activity, NotificationType.BookmarkFetchRefresh, map)
            } else {
                handler.onFailure("first", "$source data: open")
            }
        } else {
            handler.onFailure("null", "$source data: null")
            Log.d("null", "$source data: null")
        }
    }
}
