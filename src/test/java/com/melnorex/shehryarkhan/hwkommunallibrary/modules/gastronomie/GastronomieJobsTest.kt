/*
 * Robolectric tests that drive the gastronomy list, its map, the filter screen and the details
 * screen against the shared test server, checking the views, the started intents and the markers
 * on a fake map. Most tests build the list activity through openList, which waits until the first
 * page of ten rows is bound and the search icon is enabled. Activities started by a screen are not
 * launched on their own: each test pops the intent from the shadow and builds the target activity
 * from it, so the extras travel as the app would pass them. The map is never created by the
 * activity; tests hand a MapTestSupport.FakeMap to onMapReady and read its markers, camera moves
 * and listeners. The static location flag that one test sets is cleared after every test.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.glide.slider.library.Indicators.PagerIndicator
import com.glide.slider.library.SliderLayout
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.melnorex.shehryarkhan.hwkommunallibrary.MapTestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.helper.LockableNestedScrollView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieFilterView.GastronomieFilterActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieItemsEntity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity.GastronomieMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieSingleItemDetails.GastronomieSingleItemDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GastronomieJobsTest {

    /**
     * The cast throws ClassCastException unless the Robolectric application is a
     * GlobalApplication; the static fields used below live on that class.
     */
    private val app = RuntimeEnvironment.getApplication() as GlobalApplication

    @Before
    fun setUp() {
        // The value is discarded; the property is read only so that the shared server exists
        // before any activity fetches data.
        TestSupport.server
        // Runs before any activity is built, so the map support it installs is in place when a
        // screen asks for its map.
        MapTestSupport.install()
    }

    @After
    fun tearDown() {
        // userLocationFlag is static and outlives a test, so the value set in the distance test is
        // reset here and cannot change what later tests show.
        GlobalApplication.userLocationFlag = false
    }

    /** GastronomieMainActivity as dashboard tile 6 starts it, with the first page loaded. */
    private fun openList(): GastronomieMainActivity {
        // setup() takes the activity through create, start and resume, which starts the first page
        // request.
        val activity = Robolectric.buildActivity(GastronomieMainActivity::class.java,
            Intent(app, GastronomieMainActivity::class.java)).setup().get()
        // Ten items means the first page has arrived; callers read rows by child index right away,
        // so they rely on this wait.
        TestSupport.waitFor { activity.gastronomieRecyclerView.adapter?.itemCount == 10 && activity.searchIconImageView.isEnabled }
        return activity
    }

    /**
     * Only attached children are read, so the result holds the rows that are laid out, in child
     * order rather than adapter order.
     */
    private fun rowTexts(activity: GastronomieMainActivity): List<String> = (0 until activity.gastronomieRecyclerView.childCount).map {
        activity.gastronomieRecyclerView.getChildAt(it).findViewById<TextView>(R.id.gastronomie_item_title_textView).text.toString()
    }

    private fun snackbarText(activity: GastronomieMainActivity) =
        TestSupport.snackbarText(activity.findViewById(R.id.gastronomie_main_top_coordinator_layout))

    /** The details screen as a tap on the list's row [position] opens it. */
    private fun openDetails(position: Int): GastronomieSingleItemDetailsActivity {
        val list = openList()
        val rv = list.gastronomieRecyclerView
        // position is a child index, so the row must already be attached, which openList's wait
        // for ten items makes true.
        val row = rv.getChildAt(position)
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart form a tap on the RecyclerView at 10 px
        // inside the row's top edge, instead of calling performClick on the row view.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, row.top + 10f, 0))
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, row.top + 10f, 0))
        // Robolectric records the started intent instead of launching it; nextStartedActivity
        // removes it from the queue.
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(GastronomieSingleItemDetailsActivity::class.java.name, intent.component!!.className)
        // Built from the recorded intent, so the details screen gets exactly the extras the list
        // put in.
        return Robolectric.buildActivity(GastronomieSingleItemDetailsActivity::class.java, intent).setup().get()
    }

    @Test
    fun listShowsRestaurantsWithChipsAndDistancePagesAndRefreshes() {
        // The permissions, the saved USER_LOCATION, the saved flag and the static flag are all set
        // before the list opens, so the rows are bound with a distance from (51.0, 7.0).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        SharedPreference(app).save("USER_LOCATION", LatLng(51.0, 7.0).toString())
        SharedPreference(app).save(AppConfig.USER_LOCATION_FLAG, "true")
        GlobalApplication.userLocationFlag = true

        val activity = openList()
        val row = activity.gastronomieRecyclerView.getChildAt(0)
        assertEquals("Ratskeller", row.findViewById<TextView>(R.id.gastronomie_item_title_textView).text.toString())
        assertEquals("Marktstraße 2 - 51700 Bergstadt", row.findViewById<TextView>(R.id.gastronomie_item_location_textView).text.toString())
        assertEquals("1,05 km entfernt", row.findViewById<TextView>(R.id.gastronomie_item_distance_textView).text.toString())
        val chips = row.findViewById<RecyclerView>(R.id.gastronomie_item_category_recyclerView)
        assertEquals("Restaurant", chips.getChildAt(0).findViewById<TextView>(R.id.news_category_item_textView).text.toString())
        // The title is read as the toolbar's child at index 1, so this check depends on the order
        // of the toolbar's children.
        assertEquals("Toolbar title", "Gastronomie", (activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.gastronomie_toolbar).getChildAt(1) as TextView).text.toString())

        // scrolling the outer scroll view to the bottom loads the next page (3 more), then an empty one
        val scroll = activity.findViewById<LockableNestedScrollView>(R.id.gastronomie_nestedScrollView)
        // scrollTo clamps to the bottom, and reaching the bottom of the outer scroll view is what
        // asks for the next page.
        scroll.scrollTo(0, 100000)
        // 13 is the first page's 10 plus 3; waiting until no entry is null keeps the check from
        // passing while a null entry is still in the list.
        TestSupport.waitFor(15) { activity.gastronomieItems.size == 13 && activity.gastronomieItems.all { it != null } }
        TestSupport.waitFor { activity.gastronomieRecyclerView.childCount == 13 }
        assertEquals("Steakhaus Glut", rowTexts(activity)[12])
        // a further page is empty: the "no more items" snackbar
        scroll.scrollTo(0, 200000)
        TestSupport.waitFor(15) { snackbarText(activity) == MainConfig().noMoreItemSnackBarMessage }
        // Still 13: the empty page adds nothing and only shows the snackbar.
        assertEquals(13, activity.gastronomieItems.size)

        // pull to refresh reloads the first page
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer)
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection; renaming that field in the library breaks this line.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The count falls back to 10, so a refresh replaces the list with the first page instead
        // of adding to it.
        TestSupport.waitFor(15) { activity.gastronomieItems.size == 10 && activity.gastronomieRecyclerView.childCount == 10 }
        assertEquals("Ratskeller", rowTexts(activity)[0])

        // a server error page for the next page still lets scrolling load more afterwards
        TestSupport.serverErrorOnNextPage(activity, "gastronomie", { activity.adapter.isLoading }) {
            // Scrolling to the top first makes the second scroll a new move to the bottom, which
            // triggers the page request that the helper lets fail.
            scroll.scrollTo(0, 0)
            scroll.scrollTo(0, 100000)
        }
    }

    @Test
    fun mapClustersTheMarkersFromTheMarkersUrl() {
        val activity = openList()
        // Waiting for the markers before onMapReady covers the order where the marker data is
        // already there when the map arrives.
        TestSupport.waitFor { activity.markersJsonFetchCompletionFlag }   // the markers came before the map
        val fake = MapTestSupport.FakeMap()
        // At zoom 21 the restaurants are far enough apart on screen that each of the 13 gets its
        // own marker.
        fake.position = CameraPosition(LatLng(51.0, 7.0), 21f, 0f, 0f)
        activity.onMapReady(fake.map)
        TestSupport.waitFor { fake.markers.size == 13 }
        // Each marker's snippet holds the popup URL with the item's id, which the info window
        // later uses.
        assertTrue(fake.markers.any { it.title == "Pizzeria Vesuvio" && it.snippet.endsWith("api/gastronomie/popup?format=json&id=603") })
        // The camera is fitted to the markers' bounds; args[1] is the padding, 200.
        assertTrue(fake.cameraMoves.any { it.kind == "newLatLngBounds" && it.args[1] == 200 })

        // zoomed out, the restaurants (all in town) are drawn as one cluster
        fake.position = CameraPosition(LatLng(51.0, 7.0), 5f, 0f, 0f)
        // The camera-idle callback is what makes the map cluster again at the new zoom of 5, where
        // all 13 fall into one cluster.
        fake.cameraIdle()
        TestSupport.waitFor { fake.markers.size == 1 }
    }

    @Test
    fun markerPopUpFillsTheInfoWindowAndOpensTheDetails() {
        val activity = openList()
        val fake = MapTestSupport.FakeMap()
        fake.position = CameraPosition(LatLng(51.0, 7.0), 21f, 0f, 0f)
        activity.onMapReady(fake.map)
        TestSupport.waitFor { fake.markers.size == 13 }
        val marker = fake.markers.first { it.title == "Café Sahnehaube" }
        fake.clickMarker(marker)
        // The info window is filled only after the popup data comes back, so the title is polled
        // instead of read once.
        TestSupport.waitFor {
            fake.infoWindow(marker)?.findViewById<TextView>(R.id.info_window_pop_up_marker_title_textView)?.text?.toString() == "Café Sahnehaube"
        }
        val window = fake.infoWindow(marker)!!
        assertEquals("Marktstraße 3", window.findViewById<TextView>(R.id.info_window_pop_up_marker_street_textView).text.toString())
        assertEquals("51700 Bergstadt", window.findViewById<TextView>(R.id.info_window_pop_up_marker_region_textView).text.toString())

        var started: Intent? = null
        // The click is repeated on each poll until an activity is started, since the first clicks
        // can come before the window's data is ready.
        TestSupport.waitFor {
            fake.clickInfoWindow(marker)
            started = shadowOf(activity).nextStartedActivity
            started != null
        }
        assertEquals(GastronomieSingleItemDetailsActivity::class.java.name, started!!.component!!.className)
        // The details screen gets the whole item as a serializable GASTRONOMIE_ITEM extra.
        assertEquals("Café Sahnehaube", (started!!.getSerializableExtra("GASTRONOMIE_ITEM") as GastronomieItemsEntity).bezeichnung)
    }

    @Test
    fun filterNarrowsListAndMarkersAndClearingRestoresEverything() {
        val activity = openList()
        val fake = MapTestSupport.FakeMap()
        fake.position = CameraPosition(LatLng(51.0, 7.0), 21f, 0f, 0f)
        activity.onMapReady(fake.map)
        TestSupport.waitFor { fake.markers.size == 13 }

        activity.findViewById<ImageButton>(R.id.gastronomie_toolbar_search_imageView).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        val filter = Robolectric.buildActivity(GastronomieFilterActivity::class.java, intent).setup().get()
        val categories = filter.findViewById<RecyclerView>(R.id.gastronomie_filter_recyclerView)
        // Four categories are offered; the café is then found by its text, so the order of the
        // chips does not matter.
        assertEquals(4, categories.childCount)
        val cafe = (0 until 4).map { categories.getChildAt(it) as CheckedTextView }.first { it.text == "Café" }
        cafe.performClick()
        assertTrue(cafe.isChecked)
        // submit is false, so this only sets the text; the finish button applies it together with
        // the checked category.
        filter.findViewById<SearchView>(R.id.gastronomie_filter_searchView).setQuery("kaffee", false)
        filter.findViewById<Button>(R.id.gastronomie_toolbar_finish_textView).performClick()
        assertTrue(filter.isFinishing)

        // List and markers are both cut to the one match, so the filter acts on both.
        TestSupport.waitFor { activity.gastronomieItems.size == 1 && fake.markers.size == 1 }
        TestSupport.waitFor { activity.gastronomieRecyclerView.childCount == 1 }
        assertEquals(listOf("Café Sahnehaube"), rowTexts(activity))
        assertEquals("Café Sahnehaube", fake.markers[0].title)
        val bar = activity.findViewById<View>(R.id.gastronomie_filter_active_mode_relativeLayout)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(MainConfig().filterActiveTitle,
            activity.findViewById<TextView>(R.id.gastronomie_filter_active_mode_title_textView).text.toString())

        activity.findViewById<Button>(R.id.gastronomie_filter_active_mode_cancel_button).performClick()
        // Cancelling restores the first page of 10 rows but all 13 markers, as the markers are not
        // paged.
        TestSupport.waitFor(15) { activity.gastronomieItems.size == 10 && fake.markers.size == 13 }
        TestSupport.waitFor { activity.gastronomieRecyclerView.childCount == 10 }
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun detailsShowGalleryRowsDescriptionAndMap() {
        // Index 2 is the third laid-out row.
        val details = openDetails(2)   // Pizzeria Vesuvio: two images, phone, e-mail, web, no fax
        assertEquals("Pizzeria Vesuvio", details.findViewById<TextView>(R.id.gastronomie_details_title_textView).text.toString())
        val slider = details.findViewById<SliderLayout>(R.id.gastronomie_details_images_slider)
        // The ViewPager is found by type among the slider's children rather than by a fixed index.
        val pager = (0 until slider.childCount).map { slider.getChildAt(it) }.first { it is ViewPager } as ViewPager
        assertEquals(2, pager.adapter!!.count)
        // Two images give two pages and two indicator dots.
        assertEquals(2, details.findViewById<PagerIndicator>(R.id.gastronomie_details_slider_custom_indicator).childCount)
        val caption = details.findViewById<TextView>(R.id.gastronomie_details_images_titles_textView)
        assertEquals("Pizzeria Vesuvio", caption.text.toString())
        // Moving the slider to the second image switches the caption to that image's title.
        slider.currentPosition = 1
        assertEquals("Innenraum", caption.text.toString())

        // a tap on the slide opens the full-screen viewer at that image, with its caption
        pager.getChildAt(0).performClick()
        // ShadowDialog returns the most recently shown dialog, which is the full-screen viewer.
        val viewer = ShadowDialog.getLatestDialog()
        assertTrue(viewer.isShowing)
        assertEquals("Innenraum", viewer.findViewById<TextView>(R.id.upon_image_view_text).text.toString())
        viewer.findViewById<View>(R.id.close_btn).performClick()
        assertTrue(!viewer.isShowing)

        assertEquals("Marktstraße 4\n51700 Bergstadt", details.findViewById<TextView>(R.id.gastronomie_details_location_textView).text.toString())
        assertEquals("02191 4022", details.findViewById<TextView>(R.id.gastronomie_details_phone_textView).text.toString())
        assertEquals("info@pizzeria.example", details.findViewById<TextView>(R.id.gastronomie_details_email_textView).text.toString())
        assertEquals("localhost:8089/homepage", details.findViewById<TextView>(R.id.gastronomie_details_web_textView).text.toString())
        // The missing fax row is hidden by setting its height to 0, not by its visibility.
        assertEquals(0, details.findViewById<View>(R.id.gastronomie_details_fax_linearLayout).layoutParams.height)
        val web = details.findViewById<WebView>(R.id.gastronomie_details_webView)
        // The description is passed to the WebView through loadDataWithBaseURL, whose data the
        // shadow keeps.
        assertEquals("<p>Pizza aus dem Steinofen.</p>", shadowOf(web).lastLoadDataWithBaseURL.data)

        val fake = MapTestSupport.FakeMap()
        // onMapReady adds one marker at the item's coordinates with the region as snippet and sets
        // a custom info window adapter.
        details.onMapReady(fake.map)
        assertEquals(1, fake.markers.size)
        assertEquals("51700 Bergstadt", fake.markers[0].snippet)
        assertEquals(LatLng(51.01064, 7.00371), fake.markers[0].position)
        assertTrue(fake.listeners.containsKey("setInfoWindowAdapter"))
    }

    @Test
    fun contactButtonsDialMailBrowseAndAddTheContact() {
        val details = openDetails(2)
        // The shadow's queue of started intents is popped once after each button, so every check
        // sees that button's intent.
        val shadow = shadowOf(details)

        details.findViewById<View>(R.id.gastronomie_details_phone_btn_linearLayout).performClick()
        val dial = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:02191 4022"), dial.data)

        // no mail app here: the "no e-mail app" notice comes up
        details.findViewById<View>(R.id.gastronomie_details_email_btn_linearLayout).performClick()
        TestSupport.waitFor { details.supportFragmentManager.findFragmentByTag("yesNoAlert") is CustomAlertDialogFragment }
        (details.supportFragmentManager.findFragmentByTag("yesNoAlert") as CustomAlertDialogFragment).dismiss()

        details.findViewById<View>(R.id.gastronomie_details_web_btn_linearLayout).performClick()
        val browse = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        // The intent's URI gets an http scheme in front of the web text shown on screen.
        assertEquals("http://localhost:8089/homepage", browse.dataString)

        // Contacts permissions are granted before the tap, and the test expects the insert intent
        // to be the next started activity.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        details.findViewById<View>(R.id.gastronomie_details_contact_btn_relativeLayout).performClick()
        val contact = shadow.nextStartedActivity
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.action)
        assertEquals("Pizzeria Vesuvio", contact.getStringExtra(ContactsContract.Intents.Insert.NAME))
        assertEquals("02191 4022", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE))
        assertEquals("info@pizzeria.example", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL))
    }

    @Test
    fun filterWithoutResultsShowsTheEmptyTextAndResetOnTheFilterScreenRestoresTheList() {
        // The controller is kept so the test can pause and resume the list itself around the
        // filter screen.
        val controller = Robolectric.buildActivity(GastronomieMainActivity::class.java, Intent(app, GastronomieMainActivity::class.java)).setup()
        val activity = controller.get()
        TestSupport.waitFor { activity.gastronomieRecyclerView.adapter?.itemCount == 10 && activity.searchIconImageView.isEnabled }

        fun openFilter(): ActivityController<GastronomieFilterActivity> {
            activity.searchIconImageView.performClick()
            // The list is paused while the filter screen is open and resumed after it finishes,
            // the lifecycle path these steps check.
            controller.pause()
            return Robolectric.buildActivity(GastronomieFilterActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        }
        val first = openFilter()
        first.get().findViewById<SearchView>(R.id.gastronomie_filter_searchView).setQuery("xyz", false)
        first.get().findViewById<Button>(R.id.gastronomie_toolbar_finish_textView).performClick()
        first.pause()
        // Resuming the list after the filter screen pauses is the step that lets the "xyz" filter
        // show up in the list.
        controller.resume()
        val noData = activity.findViewById<View>(R.id.gastronomie_main_no_data_item_textView)
        TestSupport.waitFor { noData.visibility == View.VISIBLE }
        assertEquals(0, activity.gastronomieItems.size)
        // With no rows, pull to refresh is turned off.
        assertTrue(!activity.findViewById<SwipeRefreshLayout>(R.id.gastronomie_swipeContainer).isEnabled)
        val bar = activity.findViewById<View>(R.id.gastronomie_filter_active_mode_relativeLayout)
        assertEquals(View.VISIBLE, bar.visibility)

        // the filter screen opens again with the text; "reset" drops the filter and the list comes back
        val second = openFilter()
        // The filter screen opens again with the last search text still in its search field.
        assertEquals("xyz", second.get().findViewById<SearchView>(R.id.gastronomie_filter_searchView).query.toString())
        second.get().findViewById<Button>(R.id.gastronomie_toolbar_reset_textView).performClick()
        // The filter bar goes away as soon as reset is tapped, before finish is pressed.
        TestSupport.waitFor { bar.visibility == View.GONE }
        second.get().findViewById<Button>(R.id.gastronomie_toolbar_finish_textView).performClick()
        second.pause()
        controller.resume()
        // After reset and finish the first page of 10 comes back and the empty text is hidden.
        TestSupport.waitFor(15) { activity.gastronomieItems.size == 10 && noData.visibility == View.GONE }
    }

    @Test
    fun detailsWithoutImagesHideTheSlider() {
        // Index 4 is the fifth laid-out row.
        val details = openDetails(4)   // Biergarten am Stausee has no images
        assertEquals("Biergarten am Stausee", details.findViewById<TextView>(R.id.gastronomie_details_title_textView).text.toString())
        assertEquals(View.GONE, details.findViewById<View>(R.id.gastronomie_details_middle_image_relativeLayout).visibility)
    }
}
