/*
 * Shared click listener object whose onClick does nothing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallMainActivity

import android.view.View

object NoMoreItemsSnackbarClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }

}
