/*
 * Wraps a continuation so that resume and resumeWithException deliver on the main thread. Each is
 * called directly when already on the main looper; otherwise it is posted to a main-looper
 * Handler. All other Continuation members go to the wrapped cont.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.wildScroll.coroutines

import android.os.Handler
import android.os.Looper

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private class AndroidContinuation<T>(val cont: Continuation<T>) : Continuation<T> by cont {
    fun resume(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper())
            cont.resume(value)
        else
            Handler(Looper.getMainLooper()).post { cont.resume(value) }
    }

    fun resumeWithException(exception: Throwable) {
        if (Looper.myLooper() == Looper.getMainLooper())
            cont.resumeWithException(exception)
        else
            Handler(Looper.getMainLooper()).post { cont.resumeWithException(exception) }
    }
}
