package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

/**
 * Runnable class for Dialog no Button Clicks
 *
 * @param listener: OnYesNoClick Listener instance
 */
class NoClickedRunnable(val listener: YesNoClickListener) : Runnable{
    override fun run() {
        // hud is nullable; the safe call below already makes this check redundant but harmless.
        if(this.listener.activity.hud != null){
            this.listener.activity.hud?.dismiss()
        }
    }

}
