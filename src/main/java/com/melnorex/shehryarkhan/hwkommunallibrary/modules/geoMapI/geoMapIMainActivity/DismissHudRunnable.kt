/*
 * Dismisses the activity's hud after the marker-load error dialog is declined; a null hud is
 * skipped.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

class DismissHudRunnable(val listener: InternetErrorDialogListener) : Runnable {

    override fun run() {
        listener.activity.hud?.dismiss()
    }

}
