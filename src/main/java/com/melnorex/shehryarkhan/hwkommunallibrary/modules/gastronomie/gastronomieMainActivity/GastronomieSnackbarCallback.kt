package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * The main screen's snackbars need nothing done when they are shown or dismissed.
 */
class GastronomieSnackbarCallback : Snackbar.Callback() {
    /**
     * Empty overrides behave like Snackbar.Callback's own defaults, which also do nothing.
     */
    override fun onShown(sb: Snackbar?) {
    }

    override fun onDismissed(sb: Snackbar?, event: Int) {
    }
}
