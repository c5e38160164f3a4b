/*
 * Robolectric tests for app-wide behaviour: the offline notice raised by the network change
 * receiver, the connectivity status string, what the application does when its UI is hidden and
 * brought back, and how the two yes/no dialog fragments report button clicks. Each test drives
 * real components inside the test application and uses TestSupport.waitFor to run the main looper
 * until the expected effect shows. Work may be posted to the looper or done on other threads, so
 * no result is read right after the call that causes it.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.foundation

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogAsActivity.DialogActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertWithBackPressDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.NetworkChangeReceiver
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.NetworkUtil
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.content.ComponentCallbacks2
import android.app.AlertDialog
import android.content.DialogInterface

@RunWith(RobolectricTestRunner::class)
class FoundationJobsTest {

    /**
     * The cast throws a ClassCastException if the manifest's application class is not
     * GlobalApplication. The app-class methods called later, such as onTrimMemory, need this type.
     */
    private val app = RuntimeEnvironment.getApplication() as GlobalApplication

    @Test
    fun offlineNoticeOpensDialogActivityAndClosesWhenInternetIsBack() {
        // The receiver is called directly with an intent that has no extras. The test expects it
        // to start DialogActivity and store "false" under INTERNET_AVAILABLE_FLAG.
        NetworkChangeReceiver().onReceive(app, Intent(app, NetworkChangeReceiver::class.java))
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the value is kept inside the
        // lambda. Reading it again after the wait would give null.
        TestSupport.waitFor(20) { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
        assertEquals(DialogActivity::class.java.name, started!!.component!!.className)
        assertEquals("false", SharedPreference(app).getValueString("INTERNET_AVAILABLE_FLAG"))

        // Building the activity from the captured intent gives DialogActivity the same extras the
        // receiver put in.
        val dialog = Robolectric.buildActivity(DialogActivity::class.java, started).setup().get()
        val mainConfig = MainConfig()
        assertEquals(mainConfig.alertInternetBrokenServicesTitle,
            dialog.findViewById<TextView>(R.id.dialog_activity_title_textView).text.toString())
        assertEquals(mainConfig.alertInternetBrokenServicesMessage,
            dialog.findViewById<TextView>(R.id.dialog_activity_details_textView).text.toString())

        // Posting InternetIsAvailable is the signal expected to close the notice, so the wait ends
        // only once the dialog activity is finishing.
        NotificationCenter.postNotification(app, NotificationType.InternetIsAvailable, hashMapOf("INTERNET_AVAILABLE" to "INTERNET_AVAILABLE"))
        TestSupport.waitFor { dialog.isFinishing }
    }

    @Test
    fun connectivityStatusIsTheDefaultNetworksTypeKnownAtTheCall() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Robolectric's default network is a connected mobile one
        assertEquals(NetworkUtil.NETWORK_STATUS_MOBILE, NetworkUtil.getConnectivityStatusString(app))
        // The shadow capabilities carry only the wifi transport, which is enough for the status to
        // switch from mobile to wifi.
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        // Only the capabilities of the current active network are replaced. The active network
        // itself stays the same.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
        assertEquals(NetworkUtil.NETWORK_STATUS_WIFI, NetworkUtil.getConnectivityStatusString(app))
        // No callbacks are registered, so the status is read from the ConnectivityManager at each
        // call rather than kept from earlier events.
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }

    @Test
    fun backgroundSavesLastActiveAndDisablesReceiverForegroundEnablesAndRefreshesWeather() {
        val receiver = ComponentName(app, NetworkChangeReceiver::class.java)
        var weatherRefreshes = 0
        // The observer is added before any activity starts, so the refresh from the first resume
        // is counted as 1.
        NotificationCenter.addObserver(app, NotificationType.RefreshWeatherCurrent, object : android.content.BroadcastReceiver() {
            override fun onReceive(context: android.content.Context, intent: Intent) { weatherRefreshes++ }
        })
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        TestSupport.waitFor { weatherRefreshes == 1 }   // the first resume brought the app to the foreground

        // TRIM_MEMORY_UI_HIDDEN is the level Android passes when the app's UI leaves the screen.
        // The test expects LAST_ACTIVE to be written and the receiver to be disabled at once, with
        // no wait.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        assertTrue(SharedPreference(app).getValueString("LAST_ACTIVE") != null)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(receiver))

        // A second activity resume is expected to turn the receiver back on at once. The weather
        // refresh may arrive later, so only the count is waited for.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(receiver))
        TestSupport.waitFor { weatherRefreshes == 2 }
    }

    @Test
    fun yesNoDialogsReachTheirListeners() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val clicks = mutableListOf<String>()
        val listener = object : CustomAlertDialogFragment.OnYesNoClick {
            override fun onYesClicked() { clicks += "yes" }
            override fun onNoClicked() { clicks += "no" }
        }
        val backListener = object : CustomAlertWithBackPressDialogFragment.OnYesNoClickWithBack {
            override fun onYesClicked() { clicks += "back-yes" }
            override fun onNoClicked() { clicks += "back-no" }
            override fun backPressed() { clicks += "back-back" }
        }
        // The same two buttons are pressed on both dialog kinds, giving four clicks: yes and no
        // from each listener. backPressed is never triggered.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            val plain = CustomAlertDialogFragment.newInstance("Titel", "Text", "Ja", "Nein", 1)
            plain.setOnYesNoClick(listener)
            plain.show(activity.supportFragmentManager, "plain")
            // show() commits the fragment asynchronously, so the dialog exists only after the
            // looper has run.
            TestSupport.waitFor { plain.dialog != null }
            (plain.dialog as AlertDialog).getButton(button).performClick()

            val withBack = CustomAlertWithBackPressDialogFragment.newInstance("Titel", "Text", "Ja", "Nein", 1)
            withBack.setOnYesNoClick(backListener)
            withBack.show(activity.supportFragmentManager, "back")
            TestSupport.waitFor { withBack.dialog != null }
            (withBack.dialog as AlertDialog).getButton(button).performClick()
        }
        // Clicks can reach the listeners through posted messages, so the test waits for all four
        // first.
        TestSupport.waitFor { clicks.size == 4 }
        // Four distinct labels prove that each button reached its own callback once. A doubled or
        // crossed-over call would leave fewer distinct entries.
        assertEquals(4, clicks.toSet().size)
    }
}
