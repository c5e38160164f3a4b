/*
 * Each click posts ToolBarViewFilterRunnable to the activity's UI thread, which opens the filter
 * screen.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.view.View

class ToolBarViewClickListener(val activity: GeoMapIIMainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.runOnUiThread(ToolBarViewFilterRunnable(this))
    }
}
