/*
 * Gathers the documents of a completed query into a list and reports them to a handler expecting
 * DocumentSnapshot lists. A failed task gives a single onFailure("Error Item", "Error").
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

class FirstLaunchFetchCompleteListener : OnCompleteListener<QuerySnapshot>{


    val handler:DatabaseService.ResultHandler<List<DocumentSnapshot>>

    constructor(h: DatabaseService.ResultHandler<List<DocumentSnapshot>>)
    {
        handler = h
    }


    override fun onComplete(task: Task<QuerySnapshot>)
    {
        // One list per completion, shared by every onSuccess call below.
        val list = ArrayList<QueryDocumentSnapshot>()
        if (task.isSuccessful) {
            for (document in task.result) {
                // onSuccess runs inside the loop after each add, with the same growing list. Three
                // documents give three calls seeing sizes 1, 2 and 3, and since it is one object,
                // all end up holding 3 items.
                if (document.exists()) {
                    list.add(document)
                    handler?.onSuccess(list)

                    Log.e("success", "DocumentSnapshot Fetched: " + document.getString("url"))
                } else {
                    handler?.onFailure("No Item", "Empty")

                    Log.e("error", "No doc exists", task.exception)
                }
            }
            // After the loop onFailure is called only when no documents were found, with the
            // count as message.
            if (list.isEmpty()) handler?.onFailure("0 Item", "${list.size}")

        } else {
            handler?.onFailure("Error Item", "Error")
            Log.e("error", "Error getting documents", task.exception)
        }


    }


}
