package com.melnorex.shehryarkhan.hwkommunallibrary.dialog

import android.app.Activity
import android.content.Context
import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialogs. It keeps the host activity; each dialog casts it to its listener
 * type T only when it reports a click, so hosts that never get clicks need not implement T.
 */
abstract class BaseDialogFragment<T> : DialogFragment() {

    var activityInstance: Activity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? leaves the field null for a context that is not an Activity, instead of throwing.
        activityInstance = context as? Activity
    }

    override fun onDetach() {
        // Cleared so the fragment no longer holds the activity once it is detached.
        activityInstance = null
        super.onDetach()
    }
}
