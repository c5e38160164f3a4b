/*
 * A click listener whose onClick has no effect.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.view.View

internal object NoMoreItemsSnackbarAction : View.OnClickListener {
    override fun onClick(v: View) {
        // Intentionally empty
    }

}
