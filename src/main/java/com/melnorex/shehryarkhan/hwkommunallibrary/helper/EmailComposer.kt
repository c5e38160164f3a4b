package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType

/**
 * Opens the default mail app with a new message to the address. With no mail app, posts
 * NoEmailAppFound, which the screens answer with their dialog.
 */
class EmailComposer {

    fun emailOpenInDefault(activity: Activity, email: String) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mail.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        try {
            // A missing handler is turned into the exception, so both cases end in the same
            // notification.
            if (intent.resolveActivity(activity.packageManager) == null) throw ActivityNotFoundException()
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            NotificationCenter.postNotification(activity, NotificationType.NoEmailAppFound, hashMapOf("noEmailApp" to "noEmailApp"))
        }
    }
}
