package com.melnorex.shehryarkhan.hwkommunallibrary.modules.vereinsliste.vereinslisteMainActivity

import android.os.Handler

/*====================================================
    This class fetches the location on resume and refreshes the list shortly after.
     */
class ResumeLocationRunnable(val activity: VereinsMainActivity) : Runnable {
    override fun run() {
        activity.getMyLocation()
        val runnable = ResumeRefreshRunnable(this)
        // The refresh is posted 900 ms later rather than run at once, so the location request
        // above has time to start before the list is reloaded.
        Handler().postDelayed(runnable, 900)

    }


}
