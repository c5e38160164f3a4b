/*
 * Handles the answer to the internet-error dialog for filter items. Yes refetches them through
 * jsonFetchGeoMapIIFilterItems only while activity.filterState is false. No dismisses the hud on
 * the UI thread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

class InternetErrorFilterDialogListener(val activity: GeoMapIIMainActivity) :
    CustomAlertDialogFragment.OnYesNoClick {
    override fun onYesClicked() {
        println("onYesClicked")
        if (!activity.filterState) {
            activity.jsonFetchGeoMapIIFilterItems()
        }
    }

    override fun onNoClicked() {
        println("onNoClicked")
        activity.runOnUiThread(InternetErrorFilterDialogDismissRunnable(this))
    }
}
