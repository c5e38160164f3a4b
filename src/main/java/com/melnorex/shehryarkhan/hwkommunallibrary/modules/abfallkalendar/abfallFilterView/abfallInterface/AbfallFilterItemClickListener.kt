package com.melnorex.shehryarkhan.hwkommunallibrary.modules.abfallkalendar.abfallFilterView.abfallInterface

import android.view.View

/**
 * Tap on a row of the waste type or district filter list. A fun interface, because the filter
 * screen hands the adapters a lambda.
 */
fun interface AbfallFilterItemClickListener {
    /**
     * The adapters pass layoutPosition, not the adapter position.
     */
    fun onItemClick(v: View, position: Int)
}
