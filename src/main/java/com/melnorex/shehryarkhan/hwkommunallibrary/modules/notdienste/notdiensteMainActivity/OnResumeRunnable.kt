/*
 * Asks for the current location, then after 900 ms sets the adapter's location flag and refreshes
 * the list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.os.Handler

internal class OnResumeRunnable(private val activity: NotdiensteMainActivity) : Runnable {

    override fun run() {
        activity.getMyLocation()
        Handler().postDelayed({
            activity.adapter.setLocationFlag(true)
            activity.doRefresh()
        }, 900)
    }

}
