/*
 * InternetErrorDialogListener posts this to the UI thread to dismiss the activity's hud when
 * present.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

class InternetErrorDialogDismissRunnable(private val listener: InternetErrorDialogListener):Runnable{
    override fun run() {
        if (listener.activity.hud != null) {
            listener.activity.hud?.dismiss()
        }
    }
}
