package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.os.SystemClock
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterDetailsActivity.MitarbeiterDetailsActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.HelpersNew
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity.MitarbeiterMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MitarbeiterJobsTest {

    @Before
    fun server() {
        TestSupport.server
    }

    private fun openDirectory(): MitarbeiterMainActivity {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MitarbeiterMainActivity::class.java, Intent(app, MitarbeiterMainActivity::class.java)).setup().get()
        TestSupport.waitFor { activity.mitarbeiterRecyclerView.adapter?.itemCount == 12 }
        layOut(activity.mitarbeiterRecyclerView)
        return activity
    }

    private fun layOut(list: View) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun directoryShowsStaffJumpsToALetterAndRefreshes() {
        val activity = openDirectory()
        val list = activity.mitarbeiterRecyclerView
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Albers, Thomas", first.findViewById<TextView>(R.id.mitarbeiter_name_textView).text.toString())
        assertEquals("Bürgermeister", first.findViewById<TextView>(R.id.mitarbeiter_details_textView).text.toString())
        // Dahl has no photo and is a "Herr": the man placeholder
        val dahl = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.mitarbeiter_profile_imageView)
        assertEquals(R.drawable.ic_man_default, shadowOf(dahl.drawable).createdFromResId)

        // the bar on the right: 27 slots, "H" is the 8th
        val y = 300f * 7.5f / 27
        touch(list, MotionEvent.ACTION_DOWN, 1075f, y)
        touch(list, MotionEvent.ACTION_UP, 1075f, y)
        layOut(list)
        val firstH = activity.mitarbeiterItems.indexOfFirst { it.nachname.startsWith("H") }
        assertEquals(firstH, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // the first load enabled pull to refresh; a refresh reloads the whole list
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.mitarbeiter_swipeContainer)
        assertTrue(swipe.isEnabled)
        activity.mitarbeiterItems.removeAt(0)
        list.adapter!!.notifyItemRemoved(0)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestSupport.waitFor { activity.mitarbeiterItems.size == 12 && activity.mitarbeiterItems[0].nachname == "Albers" }
    }

    @Test
    fun detailsShowTheMemberAndOfferCallEmailAndContact() {
        val directory = openDirectory()
        val row = directory.mitarbeiterRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        touch(directory.mitarbeiterRecyclerView, MotionEvent.ACTION_DOWN, 100f, row.top + 10f)
        touch(directory.mitarbeiterRecyclerView, MotionEvent.ACTION_UP, 100f, row.top + 10f)
        val app = RuntimeEnvironment.getApplication()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MitarbeiterDetailsActivity::class.java.name, intent.component!!.className)

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val details = Robolectric.buildActivity(MitarbeiterDetailsActivity::class.java, intent).setup().get()
        fun text(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertTrue(text(R.id.mitarbeiter_details_name_textView).contains("Brück"))
        assertEquals("Bürgerbüro", text(R.id.mitarbeiter_details_details_textView))
        assertEquals("02191 16-101", text(R.id.mitarbeiter_details_phone_textView))
        assertEquals("02191 16-901", text(R.id.mitarbeiter_details_fax_textView))
        assertEquals("sabine.brueck@bergstadt.example", text(R.id.mitarbeiter_details_email_textView))
        assertEquals("Rathaus, Zimmer 002", text(R.id.mitarbeiter_details_location_textView))

        details.findViewById<View>(R.id.mitarbeiter_details_phone_btn_linearLayout).performClick()
        assertEquals("tel:02191 16-101", shadowOf(app).nextStartedActivity.data.toString())

        // no mail app here: the e-mail button ends in the no-e-mail dialog
        details.findViewById<View>(R.id.mitarbeiter_details_email_btn_linearLayout).performClick()
        TestSupport.waitFor { details.supportFragmentManager.findFragmentByTag("yesNoAlert") != null }

        // the contact gets the downloaded photo
        Thread.sleep(500)
        details.findViewById<View>(R.id.mitarbeiter_details_contact_btn_relativeLayout).performClick()
        var insert: Intent? = null
        TestSupport.waitFor { insert = shadowOf(app).nextStartedActivity; insert != null }
        assertEquals(Intent.ACTION_INSERT, insert!!.action)
        val rows = insert!!.getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!
        val photo = rows.first { it.getAsString(ContactsContract.Data.MIMETYPE) == ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE }
        assertNotNull(photo.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO))
    }

    @Test
    fun everyLetterOfTheBarLeadsToItsOwnOrTheNextSection() {
        val alphabet = arrayListOf("A", "B", "C", "D", "#")
        assertEquals(hashMapOf(0 to 0, 1 to 1, 2 to 1, 3 to 2, 4 to 2), HelpersNew.sectionsHelper(arrayListOf("A", "C", "D"), alphabet))
    }
}
