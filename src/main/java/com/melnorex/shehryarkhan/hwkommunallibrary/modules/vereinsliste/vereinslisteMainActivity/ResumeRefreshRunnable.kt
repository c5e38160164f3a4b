/*
 * Runs 900 ms after the location request: it sets the adapter's location flag and then refreshes
 * the list.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

class ResumeRefreshRunnable(private val parent: ResumeLocationRunnable): Runnable {
    override fun run() {

        parent.activity.adapter.setLocationFlag(true)
        parent.activity.doRefresh()

    }

}
