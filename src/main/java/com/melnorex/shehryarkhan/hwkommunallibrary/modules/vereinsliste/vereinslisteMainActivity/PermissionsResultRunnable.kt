/*
 * Waits 700 ms on a Handler bound to the calling thread's Looper, then enables location in the
 * adapter and refreshes the list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.os.Handler

internal class PermissionsResultRunnable(private val activity: VereinsMainActivity): Runnable {
    override fun run() {
        val handler = Handler()
        val runnable = object : Runnable{
            override fun run() {
                activity.adapter.setLocationFlag(true)
                activity.doRefresh()

            }

        }
        handler.postDelayed(runnable, 700)
    }

}
