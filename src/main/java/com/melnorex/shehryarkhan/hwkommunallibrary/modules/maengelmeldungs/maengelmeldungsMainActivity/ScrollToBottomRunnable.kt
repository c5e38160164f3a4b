/*
 * Scrolls the activity's scroll view to its bottom; MapFullScreenClickListener posts it when the
 * map collapses.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.maengelmeldungs.maengelmeldungsMainActivity

import android.widget.ScrollView

class ScrollToBottomRunnable(private val listener: MapFullScreenClickListener) : Runnable {

    override fun run() {
        listener.activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN)
    }

}
