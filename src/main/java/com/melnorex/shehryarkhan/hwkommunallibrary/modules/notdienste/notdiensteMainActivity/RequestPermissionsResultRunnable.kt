/*
 * After a 700 ms delay, sets the adapter's location flag and refreshes the list on the calling
 * thread's looper.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.os.Handler

internal class RequestPermissionsResultRunnable(private val activity: NotdiensteMainActivity) : Runnable {
    override fun run() {
        Handler().postDelayed({
            activity.adapter.setLocationFlag(true)
            activity.doRefresh()
        }, 700)
    }
}
