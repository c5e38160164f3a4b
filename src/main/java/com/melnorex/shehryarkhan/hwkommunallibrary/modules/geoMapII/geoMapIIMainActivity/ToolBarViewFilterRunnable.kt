/*
 * Opens GeoMapIIFilterActivity from the map activity, passing along the currently selected filter
 * values, then swaps the default transition animation for a custom one.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.content.Intent

import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIFilterView.GeoMapIIFilterActivity

import java.io.Serializable

class ToolBarViewFilterRunnable(private val listener: ToolBarViewClickListener) :
    Runnable {
    override fun run() {
        val intent = Intent(listener.activity, GeoMapIIFilterActivity::class.java)
        // The cast throws ClassCastException if the selected items object is not Serializable at
        // runtime.
        intent.putExtra(
            "GEOMAPII_FILTER_ITEMS",
            listener.activity.geoMapIIFilterSelectedValueItems as Serializable
        )
        listener.activity.startActivity(intent)
        // This call must come right after startActivity to take effect: the new screen slides up
        // while this one stays put.
        listener.activity.overridePendingTransition(
            R.anim.slide_up,
            R.anim.stay
        )
    }
}
