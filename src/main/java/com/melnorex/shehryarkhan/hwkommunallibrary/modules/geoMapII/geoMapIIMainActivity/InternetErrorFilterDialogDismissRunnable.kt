/*
 * InternetErrorFilterDialogListener posts this to the UI thread; it dismisses the activity's hud
 * unless null.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

class InternetErrorFilterDialogDismissRunnable(private val listener: InternetErrorFilterDialogListener):Runnable{
    override fun run() {
        if (listener.activity.hud != null) {
            listener.activity.hud?.dismiss()
        }
    }
}
