package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService

/**
 * Receives SignOutResult from SignOutAuthStateListener: "SIGNOUT" is "Success" once nobody is
 * signed in and "NoSignOut" while a user still is. The sign-out itself is finished by the
 * activity's signOutUser callback, so the result is only logged here.
 */
class SignOutResponseReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The result is null when the extra is missing; the string template then logs "null"
        // rather than failing.
        val signOutResult = intent.getStringExtra(DatabaseService.SIGNOUT)
        Log.e("signOutResult", "$signOutResult")
    }
}
