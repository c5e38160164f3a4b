/*
 * Runs after a permission result: it waits 700 ms, then sets the adapter's location flag and
 * refreshes the list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.os.Handler

internal class PermissionsResultRunnable(private val activity: GastronomieMainActivity) : Runnable {


    override fun run() {
        val r = object : Runnable {
            override fun run() {
                activity.adapter.setLocationFlag(true)
                activity.doRefresh()
            }
        }

        Handler().postDelayed(r, 700)
    }
}
