package com.melnorex.shehryarkhan.hwkommunallibrary.modules.geoMapI.geoMapIFilterView

import com.melnorex.shehryarkhan.hwkommunallibrary.modules.news.newsInterface.NewsFilterItemClickListener

/**
 * Row click listener of the filter list. The adapter's bind sets its own click handler on each
 * row, which ticks the item and reports it to the screen, so nothing is left to do here.
 */
class GeoMapIFilterItemClickListener : NewsFilterItemClickListener
