package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity.geoMapIIClusterItem

import com.google.android.gms.maps.model.Marker
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment

/**
 * Answer to the connection error dialog of a marker's pop-up: either button hides the marker's
 * info window, which otherwise keeps showing the loading text.
 */
class InternetErrorYesNoClick(private val marker: Marker) : CustomAlertDialogFragment.OnYesNoClick {
    /**
     * Both answers only close the info window, so neither button leaves it showing the loading
     * text.
     */
    override fun onYesClicked() {
        marker.hideInfoWindow()
    }

    override fun onNoClicked() {
        marker.hideInfoWindow()
    }
}
