/*
 * Rebuilds the bookmark lists once the md5 array fetch started by BookmarkItemsListener has
 * finished, using the Firestore query snapshot it was built with. Each snapshot document becomes a
 * BookmarkItemModel, which is added to the listener's bookmarkItemsIn and put into
 * DatabaseService.itemsBookmark under the document id. On success, the shared
 * DatabaseService.bookmarkItems list is refilled in the order of the md5 array. On failure, it is
 * refilled in snapshot order. Both paths post a BookmarkFetchRefresh notification and then hand a
 * list to the listener's handler.onSuccess.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.homepage.bookmarks.BookmarkItemModel
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

class BookmarkItemsFetchHandler : DatabaseService.ResultHandler<List<String>> {

    /**
     * Owning listener: its bookmarkItemsIn list is refilled here, and its activity and handler
     * receive the results.
     */
    var outer: BookmarkItemsListener
    /**
     * Snapshot captured when the listener fired, so the items built here come from that exact
     * delivery.
     */
    var snapshots: QuerySnapshot
    /**
     * Listener error passed along with the snapshot; here it is only attached to log lines.
     */
    var e: FirebaseFirestoreException?

    constructor(
        out: BookmarkItemsListener,
        snap: QuerySnapshot,
        e1: FirebaseFirestoreException?
    ) {
        outer = out
        snapshots = snap
        e = e1
    }

    override fun onSuccess(data: List<String>)
    {
        // An empty md5 array leaves all lists untouched and neither posts the notification nor
        // calls the handler.
        if (data.size != 0)
        {
            // Both lists are cleared before refilling so that a repeated snapshot event does not
            // duplicate items.
            outer.bookmarkItemsIn.clear()
            DatabaseService.bookmarkItems.clear()
            for (doc in snapshots)
            {
                Log.e("for lop", "bookmarkItemFetch", e)
                val itemBookmark = doc.toObject(BookmarkItemModel::class.java)
                Log.e(itemBookmark.title, itemBookmark.urlMd5)
                outer.bookmarkItemsIn.add(itemBookmark)
                    // Keyed by document id, so a document delivered again overwrites its earlier
                    // entry instead of adding a second one.
                    DatabaseService.itemsBookmark.put(doc.id, itemBookmark!!)

            }
            if (outer.bookmarkItemsIn.size != 0)
            {
                // order the fetched items by the saved md5 array; unknown hashes are skipped
                for (item in data)
                {
                    try {
                        var bookItem: BookmarkItemModel
                        // first throws when no item has this hash, and the catch skips it.
                        // Example: data ["a","c"] and items with hashes a and b give bookmarkItems
                        // [a]. A hash repeated in data adds the same item twice.
                        bookItem = outer.bookmarkItemsIn.first {
                            (it as BookmarkItemModel).urlMd5 == item
                        }
                        DatabaseService.bookmarkItems.add(bookItem)
                    }
                    catch (e: Exception)
                    {
                        continue
                    }
                }

            }
            else
            {
                Log.e("bookmarkItemsIn", outer.bookmarkItemsIn.count().toString())
            }

            var dataReturn = HashMap<String, String>()
            dataReturn["Result"] = "itemsRefresh"
            NotificationCenter.postNotification(
                outer.activity,
                NotificationType.BookmarkFetchRefresh,
                dataReturn
            )

            // The handler gets the shared DatabaseService.bookmarkItems list itself, ordered by
            // the md5 array, not bookmarkItemsIn.
            outer.handler.onSuccess(DatabaseService.bookmarkItems)
        }
        else
        {
            Log.e("onSuccess", "data.size zero")
        }
    }

    /**
     * Without a usable md5 array, the order falls back to snapshot order. The title and message
     * are ignored, and the handler still receives onSuccess.
     */
    override fun onFailure(titleMessage: String, message: String)
    {
        outer.bookmarkItemsIn.clear()
        DatabaseService.bookmarkItems.clear()
        for (doc in snapshots)
        {
            Log.e("for lop", "bookmarkItemFetch", e)
            val itemBookmark = doc.toObject(BookmarkItemModel::class.java)
            Log.e(itemBookmark.title, itemBookmark.urlMd5)
            outer.bookmarkItemsIn.add(itemBookmark)
            DatabaseService.itemsBookmark.put(doc.id, itemBookmark!!)

            // Added in the same loop, so bookmarkItems ends with the same items in the same order
            // as bookmarkItemsIn.
            DatabaseService.bookmarkItems.add(itemBookmark)
        }
        var dataReturn = HashMap<String, String>()
        dataReturn["Result"] = "itemsRefresh"
        NotificationCenter.postNotification(outer.activity, NotificationType.BookmarkFetchRefresh, dataReturn)

        outer.handler.onSuccess(outer.bookmarkItemsIn)
    }


}
