/*
 * A single shared click listener whose onClick ignores the view and does nothing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import android.view.View

object NoMoreItemsSnackbarClickListener : View.OnClickListener {
    override fun onClick(view: View) {

    }
}
