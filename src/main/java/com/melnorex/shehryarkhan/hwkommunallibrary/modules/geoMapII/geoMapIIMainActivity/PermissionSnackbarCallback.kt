package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapII.geoMapIIMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the "location permission denied for good" snackbar; nothing happens when it is
 * shown or dismissed.
 */
class PermissionSnackbarCallback : Snackbar.Callback()
