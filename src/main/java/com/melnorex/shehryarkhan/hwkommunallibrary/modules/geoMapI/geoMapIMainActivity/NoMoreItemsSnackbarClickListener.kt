package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIMainActivity

import android.view.View

/**
 * Ignores clicks, for places where a View.OnClickListener is required but no action is wanted.
 */
object NoMoreItemsSnackbarClickListener : View.OnClickListener{
    override fun onClick(view: View?) {
        //Intentionally empty.
    }
}
