package com.melnorex.shehryarkhan.hwkommunallibrary.helper

/**
 * Runs the block on a background thread.
 */
class DoAsync(block: () -> Unit) {
    init {
        // Each instance gets a new thread, and the work starts as soon as the object is created.
        Thread(block).start()
    }
}
