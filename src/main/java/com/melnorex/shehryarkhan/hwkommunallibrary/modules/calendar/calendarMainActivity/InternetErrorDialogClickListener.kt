/*
 * Yes/no handler for the activity's error dialog. Both answers do the same thing: they dismiss the
 * activity's HUD through runOnUiThread, so the view is touched on the UI thread whichever thread
 * delivers the click.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorDialogClickListener constructor(val activity:CalendarMainActivity) : CustomAlertDialogFragment.OnYesNoClick{
    override fun onYesClicked() {
        println("onYesClicked")

        activity.runOnUiThread(Runnable {
            activity.hud?.dismiss()
        })

    }

    override fun onNoClicked() {
        println("onNoClicked")

        activity.runOnUiThread(Runnable {
            activity.hud?.dismiss()
        })
    }


}
