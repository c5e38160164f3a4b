/*
 * Shared no-op Runnable; PermissionsResultDelayRunnable posts it after a delay.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

object EmptyPermissionsRunnable:Runnable {
    override fun run() {
    }
}
