package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the location permission snackbar; the settings visit is handled in onResume.
 */
internal class PermissionSnackbarCallback : Snackbar.Callback()
