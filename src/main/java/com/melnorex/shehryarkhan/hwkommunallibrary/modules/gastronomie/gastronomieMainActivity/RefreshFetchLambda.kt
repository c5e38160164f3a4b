/*
 * Refetches marker items from the configured markers URL; GastronomieRefreshListener passes it to
 * DoAsync on an unfiltered refresh.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

class RefreshFetchLambda(private val listener: GastronomieRefreshListener): () -> Unit {
    override fun invoke() {
        val fetchMarkerItemsUrl = listener.activity.config.gastronomieMarkersUrl
        listener.activity.jsonFetchMarkerItems(fetchMarkerItemsUrl)
    }
}
