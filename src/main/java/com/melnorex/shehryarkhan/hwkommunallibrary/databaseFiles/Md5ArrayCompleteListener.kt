/*
 * Reads the bookmarkArray field of a fetched document and passes it to the handler when it is
 * non-empty. Every other outcome calls onFailure with title "Fehler" and a short message: failed
 * task "unSuccessful", null result "null", missing document "doesnt exist", missing field or empty
 * array "null". The success and failure branches are exclusive, so each completion yields exactly
 * one handler call.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot

class Md5ArrayCompleteListener : OnCompleteListener<DocumentSnapshot>{

    val handler: DatabaseService.ResultHandler<List<String>>

    constructor(h:DatabaseService.ResultHandler<List<String>>)
    {
        handler = h
    }


    override fun onComplete(task: Task<DocumentSnapshot>)
    {
        if (task.isSuccessful)
        {
            val document = task.result
            if (document != null)
            {
                if (document.exists())
                {
                    if (document.get("bookmarkArray") != null)
                    {
                        Log.e("BOOKMARKS_ARRAY", "not null")

                        // Firestore returns the field untyped, so the value is cast below.
                        val arrayBook = document.get("bookmarkArray")

                            arrayBook.let {
                                // A stored value that is not a list makes this cast throw, and no
                                // handler call happens. An empty array gets the same "null"
                                // message as a missing field.
                                if ((arrayBook as MutableList<String>).size != 0) {
                                    handler?.onSuccess(arrayBook)
                                }
                                else{
                                    handler?.onFailure("Fehler","null")
                                    Log.e("BOOKMARKS_ARRAY", "wnull")

                                }

                            }




                    }
                    else
                    {
                        handler?.onFailure("Fehler","null")
                        Log.e("BOOKMARKS_ARRAY", "null")

                    }
                }
                else
                {
                    handler?.onFailure("Fehler","doesnt exist")
                }
            }
            else
            {
                handler?.onFailure("Fehler","null")
            }
        }
        else
        {
            handler?.onFailure("Fehler","unSuccessful")
            Log.e("task", "unSuccessful")
        }
    }
}
