/*
 * On click, resets the view state, clears every filter setting and reloads the news through
 * doRefresh.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

import android.view.View

internal class InitViewClickListener(val activity: NewsMainActivity): View.OnClickListener {
    override fun onClick(view: View?) {
        println("hkedbcjiebcjib3ie")
        // Clicks arrive on the UI thread, so this runs at once, before the filter is cleared.
        activity.runOnUiThread(InitViewClearRunnable(this))
        // reset the filter and reload the news list
        activity.clearFilterArray()
        activity.sharedPreference.removeValue("newsFilterString")
        activity.filterState = false
        activity.filterUrlIn = ""
        activity.doRefresh()
    }
}
