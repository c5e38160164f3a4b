package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIISingleItemDetails

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the "location permission denied for good" snackbar; nothing happens when it is
 * shown or dismissed.
 */
class SnackbarCallback : Snackbar.Callback()
