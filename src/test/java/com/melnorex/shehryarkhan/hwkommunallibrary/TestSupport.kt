package com.melnorex.shehryarkhan.hwkommunallibrary

import android.os.Looper
import com.squareup.picasso.PicassoProvider
import contentserver.ContentServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Shared by the tests: the content server on base_url's port, and waiting for async work. */
object TestSupport {

    /**
     * One content server for the whole run, on the port of the string resource base_url. Also
     * installs Picasso's provider once, as Android does from the manifest at start.
     */
    val server: ContentServer by lazy {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ContentServer.start(8089)
    }

    /**
     * Runs the main looper, its clock moving on with real time, until [done] holds, letting OkHttp's and AsyncTask's threads work
     * meanwhile. Fails after [seconds].
     */
    fun waitFor(seconds: Long = 10, done: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.nanoTime() > end) throw AssertionError("condition not met within $seconds s")
            Thread.sleep(20)
        }
    }
}
