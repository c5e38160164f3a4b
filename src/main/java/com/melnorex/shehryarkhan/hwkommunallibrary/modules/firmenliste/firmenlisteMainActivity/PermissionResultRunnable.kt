/*
 * Waits 700 ms, then enables the adapter's location flag and refreshes the list. Handler() binds
 * to the calling thread's looper.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.os.Handler

class PermissionResultRunnable(private val activity: FirmenlisteMainActivity) : Runnable {
    override fun run() {
        val runnable = object : Runnable {
            override fun run() {
                activity.adapter.setLocationFlag(true)
                activity.doRefresh()
            }
        }

        Handler().postDelayed(runnable, 700)
    }
}
