package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

/**
 * Click listener of the single-button error dialog; both callbacks only print, so closing the
 * dialog starts nothing further.
 */
class ErrorDialogYesNoClick : CustomAlertDialogFragment.OnYesNoClick {

    /**
     * Output goes only to standard out; no dialog state or screen changes here.
     */
    override fun onYesClicked() {
        println("onYesClicked")
    }

    override fun onNoClicked() {
        println("onNoClicked")
    }
}
