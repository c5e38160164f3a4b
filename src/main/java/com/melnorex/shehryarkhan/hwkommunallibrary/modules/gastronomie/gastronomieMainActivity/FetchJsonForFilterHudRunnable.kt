/*
 * Dismisses the activity's hud, when set, once on the calling thread and again through
 * runOnUiThread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

internal class FetchJsonForFilterHudRunnable(activity: GastronomieMainActivity) : Runnable{

    private val activity = activity

    override fun run() {
        activity.hud?.dismiss()
        activity.runOnUiThread(Runnable {
            activity.hud?.dismiss()
        })
    }
}
