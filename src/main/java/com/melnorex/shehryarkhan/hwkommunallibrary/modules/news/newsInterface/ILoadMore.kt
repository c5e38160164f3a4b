package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface

/**
 * Told by a list adapter when its last row has come into view.
 */
interface ILoadMore {
    /**
     * Implementers fetch the next page here; position comes from the adapter.
     */
    fun onLoadMore(position: Int)
}
