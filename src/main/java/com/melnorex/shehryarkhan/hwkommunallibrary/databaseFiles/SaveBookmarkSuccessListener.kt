/*
 * Reports a successfully added bookmark document by passing its generated document id to the
 * handler as the success value.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentReference

class SaveBookmarkSuccessListener : OnSuccessListener<DocumentReference>{

    lateinit var handler:DatabaseService.ResultHandler<String>

    constructor(h1:DatabaseService.ResultHandler<String>)
    {
        handler = h1
    }


    override fun onSuccess(documentReference: DocumentReference)
    {
        Log.e("success", "DocumentSnapshot added with ID: " + documentReference.id)

        // Only the id string is passed on; the DocumentReference itself is not kept.
        val doc = documentReference.id
        handler?.onSuccess(doc)
    }

}
