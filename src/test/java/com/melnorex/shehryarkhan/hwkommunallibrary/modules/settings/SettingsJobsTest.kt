/*
 * Robolectric tests for the settings area: the SettingsFragment list, the push-topic switches,
 * login and registration from an anonymous user, and the signed-in account screen (sign out,
 * delete, password change). setUp calls resetForTests on FirebaseAuth and FirebaseFirestore and
 * clears shared GlobalApplication and DatabaseService state, so no test sees another's users or
 * flags. Activities opened through start are recorded in controllers, and broadcast receivers
 * registered through observe are recorded in observers; tearDown removes both. Flows that leave
 * the screen are checked by reading the next started Intent from the application shadow rather
 * than running the target activity.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.DataSyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.dialog.EditTextCustomDialog
import com.melnorex.shehryarkhan.hwkommunallibrary.dialogWithYesNo.CustomAlertDialogFragment
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration.LoginMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.anonymState.DatensyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.anonymState.SettingsLoginMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.anonymState.SettingsRegistrationMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState.PasswordChangeMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.loggedState.SettingsLoggedMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.notificationsSettings.NotificationSettingsMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationCenter
import com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter.NotificationType
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Settings: push topics, login/registration of the anonymous user, the signed-in account. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    /**
     * The cast fails at construction if the test application is not a GlobalApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as GlobalApplication
    private val mainConfig by lazy { MainConfig() }
    private val prefs by lazy { SharedPreference(app) }
    /**
     * These getters call getInstance on every access instead of keeping one instance in a field.
     */
    private val db get() = FirebaseFirestore.getInstance()
    private val auth get() = FirebaseAuth.getInstance()
    /**
     * Torn down in reverse start order in tearDown, so later screens are destroyed before the ones
     * beneath them.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    private val observers = mutableListOf<BroadcastReceiver>()

    @Before
    fun setUp() {
        FirebaseAuth.resetForTests()
        FirebaseFirestore.resetForTests()
        // bookmarkItems, userID, userEmail, notificationStateFlag and
        // newsSelectedNotificationModel are static and would otherwise carry over between tests.
        DatabaseService.bookmarkItems.clear()
        TestSupport.server
        GlobalApplication.userID = ""
        GlobalApplication.userEmail = ""
        GlobalApplication.notificationStateFlag = true
        GlobalApplication.newsSelectedNotificationModel.clear()
    }

    @After
    fun tearDown() {
        observers.forEach { NotificationCenter.removeObserver(app, it) }
        controllers.reversed().forEach { it.pause().stop().destroy() }
    }

    @Test
    fun settingsListLoadsLegalTextsAndOpensScreensWithTheirExtras() {
        // Blanking both URLs means the wait below passes only after the fragment has loaded them
        // again.
        GlobalApplication.datenschutzUrl = ""
        GlobalApplication.impressumUrl = ""
        // With an anonymous user, the account row must lead to DatensyncMainActivity. After
        // signedIn, further down, the same row leads to SettingsLoggedMainActivity.
        auth.signInAnonymously()
        val host = start(AppCompatActivity::class.java)
        val fragment = SettingsFragment()
        // commitNow attaches the fragment synchronously, so fragment.view is available right away.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        TestSupport.waitFor { GlobalApplication.datenschutzUrl!!.isNotEmpty() && GlobalApplication.impressumUrl!!.isNotEmpty() }
        val listView = fragment.view!!.findViewById<ListView>(R.id.settings_listView)
        // Builds each row fresh through the adapter with no convertView. mapNotNull skips rows
        // without a settings_item_textView, and first throws if no row has the title.
        fun row(title: String) = (0 until listView.adapter.count).map { listView.adapter.getView(it, null, listView) }
            .mapNotNull { it.findViewById<TextView>(R.id.settings_item_textView) }.first { it.text == title }
        assertTrue(row(mainConfig.dateschutz).isEnabled)

        row(mainConfig.sectionAccountItem).performClick()
        // nextStartedActivity consumes the Intent, so each assertion sees only the start caused by
        // the click just before it.
        assertEquals(DatensyncMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        row(mainConfig.newsName).performClick()
        val news = shadowOf(app).nextStartedActivity
        assertEquals(NotificationSettingsMainActivity::class.java.name, news.component!!.className)
        assertEquals(AppConfig().newsCategoriesUrl, news.getStringExtra("CATEGORIE_URL"))
        assertEquals(mainConfig.newsName, news.getStringExtra("CATEGORIE_TITLE"))
        // signedIn creates an e-mail account and leaves it signed in, replacing the anonymous user
        // for the next click.
        signedIn("anna@bergstadt.example", "geheim123")
        row(mainConfig.sectionAccountItem).performClick()
        assertEquals(SettingsLoggedMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun pushTopicsLoadStoreEachSwitchAndBackPostsServerSendData() {
        val title = mainConfig.newsName
        // Passes the same two extras the settings list sends for the news row.
        val screen = start(NotificationSettingsMainActivity::class.java) {
            putExtra("CATEGORIE_URL", AppConfig().newsCategoriesUrl)
            putExtra("CATEGORIE_TITLE", title)
        }
        val list = screen.findViewById<RecyclerView>(R.id.notification_settings_RecyclerView)
        TestSupport.waitFor {
            screen.findViewById<RelativeLayout>(R.id.notification_settings_map_main_relativeLayout).visibility == View.VISIBLE &&
                list.childCount == 4
        }
        // first opening: master and every topic on
        assertEquals("true", prefs.getValueString(title + "_All"))
        // Keys are the screen title plus "_All" for the master switch, and the title plus the
        // topic name, with no separator, for each topic.
        assertEquals("true", prefs.getValueString(title + "Kultur"))
        val all = screen.findViewById<Switch>(R.id.notification_settings_all_switch)
        assertTrue(all.isChecked)

        // Turning off a single topic also turns the master off and saves it, while the other
        // topics keep "true".
        topicSwitch(list, "Kultur").performClick()
        assertEquals("false", prefs.getValueString(title + "Kultur"))
        assertEquals("false", prefs.getValueString(title + "_All"))
        assertFalse(all.isChecked)
        assertEquals("true", prefs.getValueString(title + "Sport"))

        // Toggling the master switch writes the same value to all four topics: first on, then off.
        all.performClick()
        assertEquals("true", prefs.getValueString(title + "_All"))
        listOf("Rathaus", "Kultur", "Sport", "Verkehr").forEach { assertEquals("true", prefs.getValueString(title + it)) }
        all.performClick()
        listOf("Rathaus", "Kultur", "Sport", "Verkehr").forEach { assertEquals("false", prefs.getValueString(title + it)) }

        var backNotify: String? = null
        // The receiver is recorded so tearDown unregisters it.
        observe(NotificationType.ServerSendData) { backNotify = it.getStringExtra("BackNotify") }
        screen.onBackPressed()
        // The broadcast may reach the receiver after onBackPressed returns, so the test polls for
        // it.
        TestSupport.waitFor { backNotify != null }
        assertEquals("BackNotify", backNotify)
        // Back leaves the four topics in list order in the global model, all off to match the last
        // master toggle.
        assertEquals(listOf("Rathaus", "Kultur", "Sport", "Verkehr"), GlobalApplication.newsSelectedNotificationModel.map { it.title })
        assertTrue(GlobalApplication.newsSelectedNotificationModel.none { it.isOn })
    }

    @Test
    fun datensyncOpensLoginOrRegistrationForAnonymousUser() {
        auth.signInAnonymously()
        val screen = start(DatensyncMainActivity::class.java)
        val listView = screen.findViewById<ListView>(R.id.settings_datensync_listView)
        val rows = (0 until listView.adapter.count).map { listView.adapter.getView(it, null, listView) }
        // The last adapter row is the footer. The rows at indices 1 and 2 are the login and
        // registration entries.
        assertEquals(mainConfig.settingsHinweis, rows.last().findViewById<TextView>(R.id.footer_textView).text.toString())

        rows[1].findViewById<TextView>(R.id.settings_item_textView).performClick()
        assertEquals(SettingsLoginMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        rows[2].findViewById<TextView>(R.id.settings_item_textView).performClick()
        assertEquals(SettingsRegistrationMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun loginWithRightPasswordSetsUserAndRestartsMainScreen() {
        val uid = existingAccount("berta@bergstadt.example", "geheim123")
        auth.signInAnonymously()
        val login = start(SettingsLoginMainActivity::class.java)
        // A trailing space in the e-mail still logs in, and userEmail is then stored without it.
        fill(login, R.id.settings_login_email_editText, "berta@bergstadt.example ")
        fill(login, R.id.settings_login_password_editText, "geheim123")
        login.findViewById<TextView>(R.id.settings_login_button_textView).performClick()
        awaitMainScreen()
        assertEquals(uid, GlobalApplication.userID)
        assertEquals("berta@bergstadt.example", GlobalApplication.userEmail)
    }

    @Test
    fun loginWithWrongPasswordShowsMappedMessage() {
        // No anonymous sign-in here: a failed login must leave userID empty and start no activity.
        existingAccount("berta@bergstadt.example", "geheim123")
        val login = start(SettingsLoginMainActivity::class.java)
        fill(login, R.id.settings_login_email_editText, "berta@bergstadt.example")
        fill(login, R.id.settings_login_password_editText, "falsch123")
        login.findViewById<TextView>(R.id.settings_login_button_textView).performClick()
        assertEquals(AppConfig().firebaseErrorMessages("ERROR_WRONG_PASSWORD"), TestSupport.shownMessage(login))
        assertEquals("", GlobalApplication.userID)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun registrationLinksAnonymousAccountKeepingUidAndRejectsDifferentPasswords() {
        // The anonymous uid is captured so the test can check later that registration keeps it.
        val uid = auth.signInAnonymously().result.user!!.uid
        val registration = start(SettingsRegistrationMainActivity::class.java)
        fill(registration, R.id.settings_register_email_editText, "neu@bergstadt.example")
        fill(registration, R.id.settings_register_password_editText, "sicher123")
        fill(registration, R.id.settings_register_again_password_editText, "sicher124")
        val button = registration.findViewById<TextView>(R.id.settings_register_button_textView)
        button.performClick()
        // Mismatched passwords are rejected before any account change: the user is still
        // anonymous.
        assertEquals(mainConfig.passwordNotMatchAtertMessage, TestSupport.shownMessage(registration))
        assertTrue(auth.currentUser!!.isAnonymous)

        fill(registration, R.id.settings_register_again_password_editText, "sicher123")
        button.performClick()
        awaitMainScreen()
        val user = auth.currentUser!!
        // The registered user keeps the anonymous uid, so the account was linked rather than newly
        // created.
        assertEquals(uid, user.uid)
        assertEquals("neu@bergstadt.example", user.email)
        assertFalse(user.isAnonymous)
        assertEquals(uid, GlobalApplication.userID)
    }

    @Test
    fun signOutAfterConfirmationSetsStateAndOpensLogin() {
        signedIn("carla@bergstadt.example", "geheim123")
        val screen = start(SettingsLoggedMainActivity::class.java)
        assertEquals("carla@bergstadt.example",
            screen.findViewById<TextView>(R.id.settings_logged_email_value_textView).text.toString())
        screen.findViewById<TextView>(R.id.settings_logged_sign_out_textView).performClick()
        // Sign-out goes through the confirmation fragment tagged "yesNoAlert". Only its positive
        // button continues.
        val confirm = awaitFragment(screen, "yesNoAlert") as CustomAlertDialogFragment
        (confirm.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // peekNextStartedActivity does not consume the Intent, so the next line still reads it.
        TestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(LoginMainActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        assertTrue(prefs.getValueBoolien("SIGNOUT_STATE", false))
        assertNull(auth.currentUser)
    }

    @Test
    fun deleteAccountWithWrongThenRightPassword() {
        val uid = signedIn("dora@bergstadt.example", "geheim123")
        val userDoc = db.collection("users").document(uid)
        // The user document gets a bookmarkArray and two Bookmarks documents, so deletion can be
        // checked on both levels.
        userDoc.set(hashMapOf("bookmarkArray" to listOf("a1", "b2")))
        userDoc.collection("Bookmarks").add(hashMapOf("urlMd5" to "a1", "title" to "Rathaus"))
        userDoc.collection("Bookmarks").add(hashMapOf("urlMd5" to "b2", "title" to "Bad"))
        val screen = start(SettingsLoggedMainActivity::class.java)

        confirmDelete(screen, "falsch123")
        // A wrong password shows the mapped message and leaves the user, the signed-in state and
        // both bookmarks untouched.
        assertEquals(AppConfig().firebaseErrorMessages("ERROR_WRONG_PASSWORD"), TestSupport.shownMessage(screen))
        assertEquals(uid, auth.currentUser!!.uid)
        assertEquals(2, userDoc.collection("Bookmarks").get().result.size())

        confirmDelete(screen, "geheim123")
        TestSupport.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // DataSyncMainActivity from appFirstScreens is a different class from the
        // DatensyncMainActivity tested above.
        assertEquals(DataSyncMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(0, userDoc.collection("Bookmarks").get().result.size())
        assertFalse(userDoc.get().result.exists())
        assertNull(auth.currentUser)
        assertEquals("", GlobalApplication.userID)
        // After deletion the account itself is gone, not only signed out.
        assertFalse(auth.signInWithEmailAndPassword("dora@bergstadt.example", "geheim123").isSuccessful)
    }

    @Test
    fun passwordChangeChecksFieldsThenUpdatesPassword() {
        signedIn("emil@bergstadt.example", "altpass1")
        val screen = start(PasswordChangeMainActivity::class.java)
        val button = screen.findViewById<TextView>(R.id.settings_new_password_button_textView)
        fun attempt(old: String, new: String, again: String) {
            fill(screen, R.id.settings_new_password_old_editText, old)
            fill(screen, R.id.settings_new_password_new_editText, new)
            fill(screen, R.id.settings_new_password_again_editText, again)
            button.performClick()
        }
        // Each attempt checks one rule: an empty old password, a mismatched repeat, then a new
        // password equal to the old one. Each fails with its own message.
        attempt("", "neupass1", "neupass1")
        assertEquals(mainConfig.passwordSimpleEmptyMessage, TestSupport.shownMessage(screen))
        attempt("altpass1", "neupass1", "neupass2")
        assertEquals(mainConfig.passwordNotMatchAtertMessage, TestSupport.shownMessage(screen))
        attempt("altpass1", "altpass1", "altpass1")
        assertEquals(mainConfig.allPasswordSame, TestSupport.shownMessage(screen))

        attempt("altpass1", "neupass1", "neupass1")
        // A successful change finishes the screen. Signing in again then proves that only the new
        // password works.
        TestSupport.waitFor { screen.isFinishing }
        auth.signOut()
        assertTrue(auth.signInWithEmailAndPassword("emil@bergstadt.example", "neupass1").isSuccessful)
        assertFalse(auth.signInWithEmailAndPassword("emil@bergstadt.example", "altpass1").isSuccessful)
    }

    private fun <T : AppCompatActivity> start(type: Class<T>, extras: Intent.() -> Unit = {}): T {
        // setup() runs the full lifecycle up to a visible activity. The extras lambda is applied
        // to the Intent before the activity is created.
        val controller = Robolectric.buildActivity(type, Intent(app, type).apply(extras)).setup()
        controllers.add(controller)
        return controller.get()
    }

    private fun observe(type: NotificationType, onReceive: (Intent) -> Unit) {
        val receiver = object : BroadcastReceiver() {
            // Forwards each received Intent to the test's lambda.
            override fun onReceive(context: Context, intent: Intent) = onReceive(intent)
        }
        observers.add(receiver)
        NotificationCenter.addObserver(app, type, receiver)
    }

    /**
     * Searches only rows that are laid out as children, and throws if no row shows the topic.
     */
    private fun topicSwitch(list: RecyclerView, topic: String): Switch =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.notification_settings_item_textView).text == topic }
            .findViewById(R.id.notification_settings_switch)

    /** An e-mail account, signed out again. */
    private fun existingAccount(email: String, password: String): String {
        val uid = auth.createUserWithEmailAndPassword(email, password).result.user!!.uid
        // Signing out leaves the account in place without a current user, as before a login.
        auth.signOut()
        return uid
    }

    /** An e-mail user signed in, as the app keeps it after login. */
    private fun signedIn(email: String, password: String): String {
        // Creating the account signs it in. The global fields are filled the way a login fills
        // them.
        val uid = auth.createUserWithEmailAndPassword(email, password).result.user!!.uid
        GlobalApplication.userID = uid
        GlobalApplication.userEmail = email
        return uid
    }

    private fun confirmDelete(screen: AppCompatActivity, password: String) {
        screen.findViewById<TextView>(R.id.settings_logged_delete_button_textView).performClick()
        // The delete button opens an EditTextCustomDialog tagged "editDescription" for the
        // password.
        val dialog = awaitFragment(screen, "editDescription") as EditTextCustomDialog
        dialog.editText.setText(password)
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Waits until the dialog is removed, so the next confirmDelete opens a new one.
        TestSupport.waitFor { screen.supportFragmentManager.findFragmentByTag("editDescription") == null }
    }

    private fun awaitFragment(activity: AppCompatActivity, tag: String): Any {
        var fragment: Any? = null
        // Polls until a fragment with the tag exists. The caller casts the result to the expected
        // type.
        TestSupport.waitFor { fragment = activity.supportFragmentManager.findFragmentByTag(tag); fragment != null }
        return fragment!!
    }

    private fun fill(activity: AppCompatActivity, id: Int, text: String) =
        activity.findViewById<EditText>(id).setText(text)

    private fun awaitMainScreen() {
        var started: Intent? = null
        TestSupport.waitFor { started = shadowOf(app).nextStartedActivity; started != null }
        // The main screen is matched by class name string. Flags are compared exactly, so any
        // added flag makes the test fail.
        assertEquals("com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary", started!!.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, started!!.flags)
    }
}
