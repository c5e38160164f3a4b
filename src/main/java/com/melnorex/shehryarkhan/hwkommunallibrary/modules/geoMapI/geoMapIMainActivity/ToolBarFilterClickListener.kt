/*
 * Toolbar click handler that opens the filter screen by posting OpenFilterRunnable through the
 * activity's runOnUiThread.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.view.View

class ToolBarFilterClickListener(val activity: GeoMapIMainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {

        activity.runOnUiThread(OpenFilterRunnable(this))

    }

}
