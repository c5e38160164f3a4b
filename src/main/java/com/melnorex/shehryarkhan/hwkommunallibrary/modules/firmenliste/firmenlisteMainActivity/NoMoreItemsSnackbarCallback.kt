package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the "no more items" snackbar; it only logs when the snackbar comes and goes.
 */
class NoMoreItemsSnackbarCallback : Snackbar.Callback() {
    override fun onShown(sb: Snackbar?) {
        println("noMoreItemsSnackBar shown")
    }

    /**
     * event is Snackbar's dismiss reason constant, such as DISMISS_EVENT_TIMEOUT or
     * DISMISS_EVENT_SWIPE.
     */
    override fun onDismissed(sb: Snackbar?, event: Int) {
        println("noMoreItemsSnackBar dismissed $event")
    }
}
