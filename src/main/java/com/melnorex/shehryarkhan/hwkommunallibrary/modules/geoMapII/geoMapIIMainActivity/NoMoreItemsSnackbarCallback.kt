package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the "no markers" snackbar; nothing happens when it is shown or dismissed.
 */
class NoMoreItemsSnackbarCallback : Snackbar.Callback()
