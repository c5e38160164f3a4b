/*
 * Shared click listener whose onClick does nothing, so the action has no effect.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import android.view.View

object NoMoreItemsSnackbarClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // NOTHING
    }
}
