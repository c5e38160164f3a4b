/*
 * Hand VereinsMainActivity's views to code outside the class. Each function returns the activity's
 * property as it is at the time of the call. They are internal, so only code in the same module
 * can call them.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView

/*
    Views of VereinsMainActivity read by its listeners and callbacks.
     */
internal fun accessScrollView(activity: VereinsMainActivity): LockableNestedScrollView = activity.scrollView

internal fun accessMapMainRelativeLayout(activity: VereinsMainActivity): RelativeLayout = activity.mapMainRelativeLayout

internal fun accessNoItemsFetchedTextView(activity: VereinsMainActivity): TextView = activity.noItemsFetchedTextView

/**
 * This is the list the club rows are bound into.
 */
internal fun accessVereinsRecyclerView(activity: VereinsMainActivity): RecyclerView = activity.vereinsRecyclerView
