package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the snackbar that offers the app settings after a permission was denied for good;
 * it only logs when the snackbar comes and goes.
 */
class PermissionsSnackbarCallback : Snackbar.Callback() {
    override fun onShown(sb: Snackbar?) {
        println("permissions snackbar shown")
    }

    /**
     * event is the Snackbar dismiss reason, logged as its int constant. Nothing else reacts to the
     * dismissal.
     */
    override fun onDismissed(sb: Snackbar?, event: Int) {
        println("permissions snackbar dismissed $event")
    }
}
