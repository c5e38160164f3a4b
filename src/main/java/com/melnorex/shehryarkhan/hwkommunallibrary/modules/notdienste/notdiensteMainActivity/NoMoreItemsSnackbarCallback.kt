package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the "no more items" snackbar; nothing follows its showing or dismissal.
 */
internal class NoMoreItemsSnackbarCallback : Snackbar.Callback()
