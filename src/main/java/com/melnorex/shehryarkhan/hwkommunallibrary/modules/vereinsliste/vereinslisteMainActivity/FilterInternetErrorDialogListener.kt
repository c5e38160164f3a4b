/*
 * Handles the answer to the retry dialog shown when loading the filter items fails. A yes answer
 * reloads the filter items, and a no answer dismisses the loading indicator on the UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

/*====================================================
   This class is used for the refresh after internet error.
    */
class FilterInternetErrorDialogListener(val activity: VereinsMainActivity): CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {

        println("onYesClicked")
        // Reloads only while no filter is active.
        if (!activity.filterState) {
            activity.jsonFetchVereinsFilterItems()
        }
    }

    override fun onNoClicked() {

        println("onNoClicked")
        activity.runOnUiThread(FilterInternetErrorNoClickRunnable(this))
    }

}
