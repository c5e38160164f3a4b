/*
 * A single shared click listener for the no-more-items snackbar; its onClick does nothing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import android.view.View

object NoMoreItemsSnackbarClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
