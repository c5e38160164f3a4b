package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import android.view.View

internal object NoMoreItemsSnackbarClickListener : View.OnClickListener {
    /**
     * Left empty on purpose: tapping the snackbar action only dismisses it.
     */
    override fun onClick(v: View) {
        // The snackbar action needs no extra handling
    }
}
