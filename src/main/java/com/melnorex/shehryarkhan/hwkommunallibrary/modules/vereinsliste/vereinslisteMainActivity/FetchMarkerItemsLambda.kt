/*
 * When invoked, passes the config's vereinsMarkersUrl to activity.jsonFetchMarkerItems as a
 * no-argument function.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity


internal class FetchMarkerItemsLambda(private val activity: VereinsMainActivity) : Function0<Unit> {
    override fun invoke() {
        val marker = activity.config.vereinsMarkersUrl
        activity.jsonFetchMarkerItems(marker)
    }
}
