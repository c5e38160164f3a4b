/*
 * Turns Firebase auth state changes into SignOutResult notifications for the given activity. The
 * payload's SIGNOUT key is "Success" when no user is signed in and "NoSignOut" otherwise.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles

import android.app.Activity
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

class SignOutAuthStateListener : FirebaseAuth.AuthStateListener{

    private lateinit var activity : Activity


    constructor(act:Activity)
    {
        activity = act
    }

    override fun onAuthStateChanged(firebaseAuth: FirebaseAuth) {
        // Firebase also calls auth state listeners when they are registered. A user still signed
        // in at that point therefore gets an immediate "NoSignOut" notification, and a later
        // sign-out posts "Success".
        if (firebaseAuth.currentUser == null)
        {
            Log.e("done", "signout:success")
            var dataReturn = HashMap<String, String>()
            dataReturn["SIGNOUT"] = "Success"
            NotificationCenter.postNotification(activity, NotificationType.SignOutResult, dataReturn)

        }
        else
        {
            Log.e("error", "signout ")
            var dataReturn = HashMap<String, String>()
            dataReturn["SIGNOUT"] = "NoSignOut"
            NotificationCenter.postNotification(activity, NotificationType.SignOutResult, dataReturn)

        }
    }
}
