/*
 * When run, it schedules the empty EmptyPermissionsRunnable 700 ms later, using a Handler bound to
 * the calling thread's Looper, so it must run on a thread that has one.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.os.Handler

object PermissionsResultDelayRunnable : Runnable {
    override fun run() {
        val emptyPermissionsRunnable = EmptyPermissionsRunnable
        Handler().postDelayed(emptyPermissionsRunnable, 700) // runs the empty runnable after .7 seconds
    }

}
