/*
 * Robolectric tests for the weather list and details screens, run against the server that
 * TestSupport provides. openForecast builds WeatherMainActivity, optionally under a Network proxy
 * selector, and waits until the rows are bound. The row, tap and openDetailsOfRow helpers read the
 * list and follow the started Intent into WeatherDetailsActivity. The detail tests compare texts,
 * colours and layout heights: 0 marks a hidden row, 44 dp a shown one. The JVM-wide default
 * ProxySelector is replaced only inside openForecast and is put back after every test.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.HelperDate
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherDetailsActivity.WeatherDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.BewoelkungEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.TemperaturEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.VorhersageEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WeatherMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WetterEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.weather.weatherMainActivity.WindEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WeatherJobsTest {

    /**
     * The application context, used to build Intents and to resolve colours for comparison.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is created, before any Network is installed, so the default
     * can always be put back.
     */
    private val defaultProxySelector = ProxySelector.getDefault()

    /**
     * The route to the server, as OkHttp's clients built while it is the default ask it for each new
     * connection: offline sends them to a closed port; a held latch delays them like a slow network.
     */
    private class Network : ProxySelector() {
        // Volatile because OkHttp's threads read it while the test thread flips it between
        // attempts.
        @Volatile var offline = false
        // Null means no delay. A latch left unreleased delays each select for at most 20 seconds.
        @Volatile var hold: CountDownLatch? = null
        override fun select(uri: URI?): List<Proxy> {
            // The timed await returns false after 20 seconds, and select then goes on anyway, so a
            // forgotten countDown slows a test instead of hanging it.
            hold?.await(20, TimeUnit.SECONDS)
            // Offline routes through an HTTP proxy on loopback port 1, where nothing listens, so
            // each request fails at connect and the screen takes its error path.
            return if (offline) listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 1))) else listOf(Proxy.NO_PROXY)
        }
        // Left empty: failed connections are not recorded or retried through another route.
        override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
    }

    @Before
    fun startServer() {
        // Touches TestSupport.server before each test, ahead of any activity that loads data.
        TestSupport.server
    }

    @After
    fun restoreProxySelector() {
        // Runs even when a test fails between setting and restoring the default, so a Network
        // never leaks into the next test in the shared JVM.
        ProxySelector.setDefault(defaultProxySelector)
    }

    /** Dashboard tile 7: a plain Intent to WeatherMainActivity; waits for the seven rows. */
    private fun openForecast(network: Network? = null): WeatherMainActivity {
        // Installed before the build, so the client that onCreate creates takes this selector.
        network?.let { ProxySelector.setDefault(it) }
        val activity = Robolectric.buildActivity(WeatherMainActivity::class.java,
            Intent(app, WeatherMainActivity::class.java)).setup().get()
        // Restored straight after the build. The activity's client keeps the Network, and clients
        // created later use the default.
        ProxySelector.setDefault(defaultProxySelector)
        // An offline load never fills the list, so waiting for rows would only time out.
        if (network?.offline != true) waitForRows(activity)
        return activity
    }

    /**
     * Seven items alone are not enough: position 1 having a view holder shows a layout pass has
     * bound the rows, which row and tap need.
     */
    private fun waitForRows(activity: WeatherMainActivity) = TestSupport.waitFor {
        activity.weatherRecyclerView.adapter?.itemCount == 7 &&
            activity.weatherRecyclerView.findViewHolderForAdapterPosition(1) != null
    }

    /**
     * Throws through !! when the position has no bound view holder, for example before
     * waitForRows.
     */
    private fun row(activity: WeatherMainActivity, position: Int, id: Int): String =
        activity.weatherRecyclerView.findViewHolderForAdapterPosition(position)!!.itemView
            .findViewById<TextView>(id).text.toString()

    /**
     * The child's left and top are relative to the RecyclerView, so the centre point is already in
     * the coordinates dispatchTouchEvent expects.
     */
    private fun tap(recyclerView: RecyclerView, position: Int) {
        val child = recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val down = SystemClock.uptimeMillis()
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        // Both events share the down time and the up follows 50 ms later, so the press is read as
        // a click and not a long press.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun openDetailsOfRow(position: Int): WeatherDetailsActivity {
        val list = openForecast()
        tap(list.weatherRecyclerView, position)
        // The click only records the Intent in the shadow. The details screen is built from that
        // Intent, so it gets the same extras the list sent.
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(WeatherDetailsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WeatherDetailsActivity::class.java, intent).setup().get()
    }

    private fun WeatherDetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Reads the layout height set in code, not the measured size: 0 here means the row was
     * collapsed.
     */
    private fun WeatherDetailsActivity.height(id: Int) = findViewById<View>(id).layoutParams.height
    private fun WeatherDetailsActivity.topColor() =
        (findViewById<ImageView>(R.id.weather_details_top_imageView).drawable as GradientDrawable).color!!.defaultColor

    @Test
    fun forecastShowsTodayThenTheDaysAndPullToRefreshReloads() {
        val network = Network()
        val activity = openForecast(network)
        val helper = HelperDate()
        assertEquals("Heute, ${helper.getDateTime(helper.todayDateDefaultTimestamp())}", row(activity, 0, R.id.weather_item_title_textView))
        assertEquals("H", row(activity, 0, R.id.weather_item_icon_textView))
        assertEquals("14°C", row(activity, 0, R.id.weather_item_temp_textView))   // aktuell, not the day's high
        assertEquals("72%", row(activity, 0, R.id.weather_item_humidity_temp_textView))
        // The date of row 1 comes from the loaded data, so the expected title does not depend on
        // the clock's day.
        val tomorrow = activity.weatherItems[1].datum
        assertEquals("${helper.getOnlyDaySpell(tomorrow)}, ${helper.getDateTime(tomorrow)}", row(activity, 1, R.id.weather_item_title_textView))
        assertEquals("R", row(activity, 1, R.id.weather_item_icon_textView))
        assertEquals("Regen", row(activity, 1, R.id.weather_item_details_textView))
        assertEquals("8°C", row(activity, 1, R.id.weather_item_low_temp_textView))
        assertEquals("13°C", row(activity, 1, R.id.weather_item_high_temp_textView))

        // pull to refresh: the swipe shows the spinner and calls the listener
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.weather_swipeContainer)
        // SwipeRefreshLayout has no getter for its listener, so it is read by reflection. Setting
        // isRefreshing and then calling onRefresh stands in for the swipe gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        val before = activity.weatherItems.toList()
        // Row 1's high becomes 99, so the equality check after the reload proves the server's row
        // replaced the local one.
        activity.weatherItems[1] = before[1].copy(temperatur = before[1].temperatur.copy(hoechstwert = "99"))
        // The refresh empties the list on the UI thread, but the reply refills it on OkHttp's
        // thread before notifying, so a layout pass in between finds the rows out of step. Over a
        // real network the emptied list is laid out long before the reply; here the request is
        // held on a new connection until that layout has run.
        val hold = CountDownLatch(1)
        network.hold = hold
        // Evicting pooled connections forces a new connection, which makes OkHttp ask the selector
        // again and so hit the held latch. A reused connection would skip it.
        activity.client.connectionPool.evictAll()
        swipe.isRefreshing = true
        listener.onRefresh()
        val rv = activity.weatherRecyclerView
        // Waits until the emptied list has been laid out with no pending updates or animations,
        // and only then lets the request go.
        TestSupport.waitFor(20) { activity.weatherItems.isEmpty() && !rv.hasPendingAdapterUpdates() && !rv.isAnimating }
        hold.countDown()
        // The spinner turning off marks the end of the reload.
        TestSupport.waitFor(20) { !swipe.isRefreshing }
        assertEquals(before, activity.weatherItems)   // the stale row is replaced by the server's
        assertEquals(true, swipe.isEnabled)
        waitForRows(activity)
        // On the reloaded list, row 1's temp field shows the day's high, 13°C, not the 99 set
        // before.
        assertEquals("13°C", row(activity, 1, R.id.weather_item_temp_textView))
    }

    @Test
    fun afterAFailedLoadTheRetryReloadsTheWeather() {
        // no route to the server while the screen opens
        val network = Network().apply { offline = true }
        // Offline from the start, so the first load fails while the screen opens.
        val activity = openForecast(network)
        var dialog: CustomAlertDialogFragment? = null
        TestSupport.waitFor(20) {
            // The fragment can exist before its Dialog does; the button lookup below needs the
            // AlertDialog, so both are awaited.
            dialog = activity.supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment?
            dialog?.dialog != null
        }
        // No adapter is set when the load fails.
        assertEquals(null, activity.weatherRecyclerView.adapter)

        // Back online before the click: the activity's client still holds this Network, so the
        // retry now reaches the server.
        network.offline = false
        (dialog!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForRows(activity)   // the retry asks weatherUrl again (it asked mitarbeiterUrl before the fix)
        // Only the part before the comma is compared, so this check does not depend on the date
        // format.
        assertEquals("Heute", row(activity, 0, R.id.weather_item_title_textView).substringBefore(","))
    }

    @Test
    fun todaysDetailsShowCurrentConditionsWithSunriseAndSunset() {
        val details = openDetailsOfRow(0)
        val helper = HelperDate()
        assertEquals("Heute, ${helper.getDateTime(helper.todayDateDefaultTimestamp())}", details.supportActionBar!!.title)
        assertEquals(app.getColor(R.color.weatherLeichtBewoelkt), details.topColor())   // icon "H"
        assertEquals("H", details.text(R.id.weather_details_icon_textView))
        assertEquals("14°C", details.text(R.id.weather_details_top_temp_textView))
        assertEquals("Leicht bewölkt", details.text(R.id.weather_details_top_details_textView))
        assertEquals("06:45 Uhr", details.text(R.id.weather_details_sunrise_value_textView))
        assertEquals("20:15 Uhr", details.text(R.id.weather_details_sunset_value_textView))
        // Today's sunrise row keeps its 44 dp height, converted to pixels for this activity's
        // density.
        assertEquals(helper.dpsToPixels(details, 44), details.height(R.id.weather_details_sunrise_linearLayout))
        assertEquals("9°C", details.text(R.id.weather_details_low_temp_value_textView))
        assertEquals("17°C", details.text(R.id.weather_details_high_temp_value_textView))
        assertEquals("72%", details.text(R.id.weather_details_humidity_value_textView))
        assertEquals("1016 hPa", details.text(R.id.weather_details_pressure_value_textView))
        assertEquals("wolkig", details.text(R.id.weather_details_cloud_value_textView))
        assertEquals("schwach - 12 km/h", details.text(R.id.weather_details_wind_value_textView))
        assertEquals("SW", details.text(R.id.weather_details_wind_stock_value_textView))
        // no rain and no snow today ("0"): both rows hidden
        assertEquals(0, details.height(R.id.weather_details_rain_linearLayout))
        assertEquals(0, details.height(R.id.weather_details_snow_linearLayout))
    }

    @Test
    fun aForecastDayShowsItsRangeWithoutSunTimesAndOnlyItsRainRow() {
        val details = openDetailsOfRow(1)
        // The top colour follows the icon letter: "R" gives weatherRegen, as "H" gave
        // weatherLeichtBewoelkt for today.
        assertEquals(app.getColor(R.color.weatherRegen), details.topColor())   // icon "R"
        assertEquals("8 - 13°C", details.text(R.id.weather_details_top_temp_textView))
        assertEquals("64%", details.text(R.id.weather_details_humidity_value_textView))
        assertEquals("1015 hPa", details.text(R.id.weather_details_pressure_value_textView))
        assertEquals("bedeckt", details.text(R.id.weather_details_cloud_value_textView))
        assertEquals("mäßig - 11 km/h", details.text(R.id.weather_details_wind_value_textView))
        assertEquals("NO", details.text(R.id.weather_details_wind_stock_value_textView))
        // A forecast day hides the sunrise row and the sunset border by setting their height to 0.
        assertEquals(0, details.height(R.id.weather_details_sunrise_linearLayout))
        assertEquals(0, details.height(R.id.weather_details_sunset_border_textView))
        assertEquals("4.5 mm", details.text(R.id.weather_details_rain_value_textView))
        assertEquals(HelperDate().dpsToPixels(details, 44), details.height(R.id.weather_details_rain_linearLayout))
        assertEquals(0, details.height(R.id.weather_details_snow_linearLayout))
        assertEquals(0, details.height(R.id.weather_details_snow_border_textView))
    }

    @Test
    fun rainAndSnowRowsHideOnlyForExactlyZeroOrBothNotAvailable() {
        // Builds the details screen directly with WEATHER_ITEM_FIRST set to WEATHER_ITEM_ELSE, so
        // only the rain and snow strings differ from case to case.
        fun day(regen: String, schnee: String) = Robolectric.buildActivity(WeatherDetailsActivity::class.java,
            Intent(app, WeatherDetailsActivity::class.java)
                .putExtra(WeatherMainActivity.WEATHER_ITEM_FIRST, WeatherMainActivity.WEATHER_ITEM_ELSE)
                .putExtra(WeatherMainActivity.WEATHER_ITEM, VorhersageEntity(1_700_000_000L,
                    TemperaturEntity(null, "1", "5"), "80", "1000", WetterEntity("Schnee", "W", "104"),
                    regen, schnee, BewoelkungEntity("bedeckt"), WindEntity("5", "schwach", 0, "N")))).setup().get()
        // The shown height is taken from one built activity and reused for every case, since all
        // share one density.
        val shown = HelperDate().dpsToPixels(day("0", "0"), 44)
        // Case table: ("0","3") hides only rain; ("N/A","N/A") hides both; ("0.0","N/A") shows
        // both, because "0.0" is not exactly "0" and a single N/A hides nothing.
        for ((values, heights) in listOf(
            ("0" to "3") to (0 to shown),
            ("N/A" to "N/A") to (0 to 0),
            ("0.0" to "N/A") to (shown to shown))) {
            val details = day(values.first, values.second)
            // The message names the failing pair, for example "(0, 3)", so a mismatch shows which
            // case broke.
            assertEquals("$values", heights,
                details.height(R.id.weather_details_rain_linearLayout) to details.height(R.id.weather_details_snow_linearLayout))
        }
    }
}
