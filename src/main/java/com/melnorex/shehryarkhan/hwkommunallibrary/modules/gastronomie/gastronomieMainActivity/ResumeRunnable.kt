/*
 * Runs on resume: it requests the location, then after 900 ms sets the location flag and
 * refreshes.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.os.Handler

internal class ResumeRunnable(private val activity: GastronomieMainActivity) : Runnable {

    override fun run() {
        activity.getMyLocation()
        val r = object : Runnable {
            override fun run() {
                activity.adapter.setLocationFlag(true)
                activity.doRefresh()
            }
        }
        // Handler() takes the calling thread's Looper, and its constructor throws when that thread
        // has none.
        Handler().postDelayed(r, 900)
    }
}
