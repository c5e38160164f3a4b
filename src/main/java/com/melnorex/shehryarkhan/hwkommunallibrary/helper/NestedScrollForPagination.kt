/*
 * Calls the abstract onScroll when a NestedScrollView is scrolled downward to the bottom of its
 * last child, and subclasses define what happens there.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import androidx.core.widget.NestedScrollView

abstract class NestedScrollForPagination : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(
        view: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // An empty view has no child at index -1, so getChildAt returns null and nothing fires.
        if (view.getChildAt(view.childCount - 1) != null) {

            // The largest scrollY is child height minus view height, for example 2000 - 800 =
            // 1200. The scrollY > oldScrollY check restricts this to downward movement.
            if (scrollY >= view.getChildAt(view.childCount - 1).measuredHeight - view.measuredHeight && scrollY > oldScrollY) {
                onScroll()
            }
        }
    }

    abstract fun onScroll()
}
