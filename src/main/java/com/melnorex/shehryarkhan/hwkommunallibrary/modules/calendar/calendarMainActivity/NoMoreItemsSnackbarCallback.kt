package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the "no more items" snackbar; nothing needs doing when it is dismissed.
 */
class NoMoreItemsSnackbarCallback : Snackbar.Callback() {
    /**
     * This only delegates to Snackbar.Callback, so dismissal behaves as if there were no override.
     */
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        super.onDismissed(snackbar, event)
    }
}
