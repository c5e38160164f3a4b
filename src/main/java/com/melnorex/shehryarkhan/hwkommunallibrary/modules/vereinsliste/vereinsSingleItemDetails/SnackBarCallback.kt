package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinsSingleItemDetails

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the permission snackbar; the settings visit is handled in onResume.
 */
internal class SnackBarCallback : Snackbar.Callback()
