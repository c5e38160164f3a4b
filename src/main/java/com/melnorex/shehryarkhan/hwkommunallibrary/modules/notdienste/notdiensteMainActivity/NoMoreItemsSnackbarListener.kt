/*
 * A snackbar action listener whose click does nothing.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.notdienste.notdiensteMainActivity

import android.view.View

internal object NoMoreItemsSnackbarListener : View.OnClickListener {
    override fun onClick(view: View?) {}
}
