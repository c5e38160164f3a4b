package com.melnorex.shehryarkhan.hwkommunallibrary

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.squareup.picasso.PicassoProvider
import contentserver.ContentServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** Shared by the tests: the content server on base_url's port, waiting for async work, and finding dialogs and snackbars. */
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

    /**
     * The next request of [screen]'s OkHttp client whose URL [matches] gets [body], as from a
     * server error page or a page cut off in transit; all other requests reach the server.
     */
    fun answer(screen: Any, body: String, matches: (String) -> Boolean) {
        val pending = AtomicBoolean(true)
        val field = screen.javaClass.getDeclaredField("client").apply { isAccessible = true }
        field.set(screen, (field.get(screen) as OkHttpClient).newBuilder().addInterceptor { chain ->
            if (!matches(chain.request().url.toString()) || !pending.getAndSet(false)) chain.proceed(chain.request())
            else Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build())
    }

    /** The yes/no dialog ("yesNoAlert") of [activity], once it shows. */
    fun yesNoDialog(activity: AppCompatActivity): AlertDialog {
        waitFor { (activity.supportFragmentManager.findFragmentByTag("yesNoAlert") as DialogFragment?)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag("yesNoAlert") as DialogFragment).dialog as AlertDialog
    }

    /** Waits for the yes/no dialog of [activity], dismisses it and gives its message. */
    fun shownMessage(activity: AppCompatActivity): String? {
        var message: String? = null
        waitFor {
            val dialog = activity.supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment?
            message = dialog?.arguments?.getString(CustomAlertDialogFragment.MESSAGE)
            dialog?.dismiss()
            message != null
        }
        waitFor { activity.supportFragmentManager.findFragmentByTag("yesNoAlert") == null }
        return message
    }

    /**
     * Answers [screen]'s next page of list [module] (a request past limitStart 0) with a server
     * error page, calls [scroll] until the server error dialog shows, then waits until [loading]
     * is false again, so that scrolling can load more.
     */
    fun serverErrorOnNextPage(screen: Any, module: String, loading: () -> Boolean, scroll: () -> Unit) {
        answer(screen, "<html>Serverfehler</html>") { "api/$module?" in it && "limitStart=0&" !in it }
        waitFor(20) {
            val shown = ShadowAlertDialog.getLatestAlertDialog()
                ?.let { it.isShowing && shadowOf(it).message.toString() == MainConfig().serverErrorMessage } == true
            if (!shown) scroll()
            shown
        }
        waitFor { !loading() }
    }

    /** Whether a progress HUD shows: a shown dialog that is no alert. */
    fun hudShowing() = ShadowDialog.getShownDialogs().any { it !is AlertDialog && it.isShowing }

    /** The text of the snackbar somewhere below [root], or null. */
    fun snackbarText(root: View): String? {
        if (root is TextView && root.id == com.google.android.material.R.id.snackbar_text) return root.text.toString()
        if (root is ViewGroup) for (i in 0 until root.childCount) snackbarText(root.getChildAt(i))?.let { return it }
        return null
    }
}
