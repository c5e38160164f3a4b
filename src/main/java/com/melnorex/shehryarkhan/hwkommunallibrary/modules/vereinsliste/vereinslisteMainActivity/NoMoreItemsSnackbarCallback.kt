package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import com.google.android.material.snackbar.Snackbar

/**
 * Callback of the "no more items" snackbar; showing and dismissing it need nothing further.
 */
internal class NoMoreItemsSnackbarCallback : Snackbar.Callback()
