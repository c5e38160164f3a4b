package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

/**
 * Listener class for Dialog Yes and No Button Clicks
 *
 * @param activity: NewsMainActivity instance
 */
class YesNoClickListener(val activity: NewsMainActivity) : CustomAlertDialogFragment.OnYesNoClick {

    /**
     * The dialog may call back from any thread, so the hud is dismissed through runOnUiThread.
     */
    override fun onYesClicked() {
        println("onYesClicked")
        this.activity.runOnUiThread(YesClickedRunnable(this))
    }

    override fun onNoClicked() {
        println("onNoClicked")
        this.activity.runOnUiThread(NoClickedRunnable(this))
    }

}
