/*
 * Asks the activity for the current location. After 900 ms it enables the adapter's location flag
 * and refreshes the list, the same final step that PermissionResultRunnable takes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.os.Handler

class ResumeRunnable(private val activity: FirmenlisteMainActivity) : Runnable {
    override fun run() {
        activity.getMyLocation()
        Handler().postDelayed(
            delayingDoRefresh(),
            900
        )
    }

    inner class delayingDoRefresh : Runnable {
        override fun run() {
            activity.adapter.setLocationFlag(true)
            activity.doRefresh()
        }
    }
}
