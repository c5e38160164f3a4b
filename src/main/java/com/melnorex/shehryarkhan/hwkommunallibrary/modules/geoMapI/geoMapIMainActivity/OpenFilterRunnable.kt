/*
 * Opens GeoMapIFilterActivity from the listener's activity and passes the currently selected
 * filter values in the Intent.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.content.Intent

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView.GeoMapIFilterActivity

import java.io.Serializable

class OpenFilterRunnable(val listener : ToolBarFilterClickListener) : Runnable {

    override fun run() {

        val intent = Intent(listener.activity, GeoMapIFilterActivity::class.java)
        // The key must match the one GeoMapIFilterActivity reads the selection back from.
        intent.putExtra("GEOMAPI_FILTER_ITEMS", listener.activity.geoMapIFilterSelectedValueItems as Serializable)
        listener.activity.startActivity(intent)
        // This must come right after startActivity so slide_up and stay replace the default
        // transition.
        listener.activity.overridePendingTransition(R.anim.slide_up, R.anim.stay)

    }

}
