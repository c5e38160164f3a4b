/*
 * Dismisses the activity's hud, if set, once on the calling thread and again through
 * runOnUiThread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

internal class HudDismissRunnable

    (private val activity: FirmenlisteMainActivity):
    Runnable {

    override fun run() {
        activity.hud?.dismiss()
        activity.runOnUiThread {
            activity.hud?.dismiss()
        }
    }

}
