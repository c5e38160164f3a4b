package com.melnorex.shehryarkhan.hwkommunallibrary.helper

/**
 * Counts pieces of work under way. notify's block runs once the count is back at zero, at once
 * when it already is.
 */
class DispatchGroup {

    private var count = 0
    private var pending: (() -> Unit)? = null

    @Synchronized
    fun enter() {
        count++
    }

    fun leave() {
        val block: (() -> Unit)?
        synchronized(this) {
            // A leave without a matching enter keeps the count at zero.
            if (count > 0) count--
            block = if (count == 0) pending else null
            // Cleared so the block runs at most once.
            if (block != null) pending = null
        }
        // Runs outside the lock, on the thread whose leave brought the count to zero.
        block?.invoke()
    }

    fun notify(block: () -> Unit) {
        val runNow: Boolean
        synchronized(this) {
            runNow = count == 0
            // A second notify before the count reaches zero replaces the first block.
            if (!runNow) pending = block
        }
        if (runNow) block()
    }
}
