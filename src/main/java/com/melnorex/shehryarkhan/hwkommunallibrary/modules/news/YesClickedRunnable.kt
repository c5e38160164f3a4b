package com.melnorex.shehryarkhan.hwkommunallibrary.modules.news

/**
 * Runnable class for Dialog Yes Button Clicks
 *
 * @param listener: OnYesNoClick Listener instance
 */
class YesClickedRunnable(val listener: YesNoClickListener) : Runnable{
    override fun run() {
        // The loading indicator is dismissed only when it exists; Yes and No both just close it.
        if(this.listener.activity.hud != null){
            this.listener.activity.hud?.dismiss()
        }
    }

}
