/*
 * Refetches marker items from the configured markers URL, without the filter URL;
 * ClearFilterClickListener passes it to DoAsync.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

class ClearFilterFetchLambda(private val listener: ClearFilterClickListener): () -> Unit {
    override fun invoke() {
        val fetchMarkerItemsUrl = listener.activity.config.gastronomieMarkersUrl
        listener.activity.jsonFetchMarkerItems(fetchMarkerItemsUrl)
    }
}
