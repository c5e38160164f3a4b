package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the "no more items" snackbar; it adds no behaviour.
 */
class NoMoreItemsSnackbarCallback : Snackbar.Callback()
