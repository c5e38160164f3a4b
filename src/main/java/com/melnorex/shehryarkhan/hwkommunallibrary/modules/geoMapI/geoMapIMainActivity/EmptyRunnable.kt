/*
 * Does nothing when run, and serves as the delayed task that PermissionsResultRunnable posts.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

object EmptyRunnable : Runnable{
    override fun run() {
        //Not needed.
    }
}
