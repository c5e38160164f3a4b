/*
 * When run, schedules EmptyRunnable 700 ms later on the calling thread's Looper; the no-argument
 * Handler() needs one.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.os.Handler

object PermissionsResultRunnable : Runnable {

    override fun run() {
        Handler().postDelayed(EmptyRunnable, 700)
    }
}
