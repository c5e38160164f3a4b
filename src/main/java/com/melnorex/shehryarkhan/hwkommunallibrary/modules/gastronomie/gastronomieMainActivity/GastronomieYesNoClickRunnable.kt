package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

/**
 * The retry of the internet error dialog's first button: loads the list and the markers again,
 * as the dialog listener does.
 */
class GastronomieYesNoClickRunnable(private val activity: GastronomieMainActivity) : Runnable {
    override fun run() {
        // A fresh listener is built on each run from the same activity.
        InternetErrorDialogListener(activity).onYesClicked()
    }
}
