/*
 * Dismisses the activity's hud after the filter-load error dialog is declined; nothing happens if
 * hud is null.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

class DismissFilterHudRunnable(val listener: InternetErrorForFilterDialogListener) : Runnable {

    override fun run() {
        listener.activity.hud?.dismiss()
    }

}
