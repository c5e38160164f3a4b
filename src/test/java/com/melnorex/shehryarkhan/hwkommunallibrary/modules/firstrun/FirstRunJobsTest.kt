/*
 * Robolectric tests walk the first-run screens in the order a new user meets them: the consent
 * screen with its legal texts, the sync choice, and then either the anonymous start or login and
 * registration. Each screen is built on its own from an intent; a test reads the next intent from
 * the application shadow instead of following it, and builds the next screen from that intent only
 * when it needs it. setUp resets Firebase and the static user and legal-text fields, so each test
 * starts signed out with no stored account data. Flows that end on the main screen are checked
 * through awaitMainScreen, which polls until the start is recorded.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firstrun

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.melnorex.shehryarkhan.hwkommunallibrary.R
import com.melnorex.shehryarkhan.hwkommunallibrary.TestSupport
import com.melnorex.shehryarkhan.hwkommunallibrary.appConfig.AppConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.DataSyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.InfoAppStartMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.LogRegMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.firstCloudScreen.FirstCloudScreenMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration.LoginMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration.RegistrationMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import com.melnorex.shehryarkhan.hwkommunallibrary.modules.settings.datenPrivacy.DatenPrivacyMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The first-run flow: consent, sync choice, anonymous start, login and registration. */
@RunWith(RobolectricTestRunner::class)
class FirstRunJobsTest {

    /**
     * The cast to GlobalApplication is needed because GlobalApplication's static fields are
     * checked alongside it.
     */
    private val app = RuntimeEnvironment.getApplication() as GlobalApplication
    /**
     * Created lazily, on first use inside a test, after setUp has run.
     */
    private val mainConfig by lazy { MainConfig() }
    private val prefs by lazy { SharedPreference(app) }
    /**
     * Custom getters fetch the instance on every access, so reads after resetForTests reach the
     * current instance.
     */
    private val db get() = FirebaseFirestore.getInstance()
    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun setUp() {
        FirebaseAuth.resetForTests()
        FirebaseFirestore.resetForTests()
        TestSupport.server
        GlobalApplication.userID = ""
        GlobalApplication.userEmail = ""
        // Both fields are cleared so the consent test proves they were loaded by the screen
        // itself.
        GlobalApplication.datenschutzUrl = ""
        GlobalApplication.impressumUrl = ""
    }

    @Test
    fun consentLoadsLegalTextsOpensPrivacyAndAcceptGoesToDataSync() {
        val consent = Robolectric.buildActivity(FirstCloudScreenMainActivity::class.java,
            Intent(app, FirstCloudScreenMainActivity::class.java)).setup().get()
        val datenschutz = consent.findViewById<TextView>(R.id.cloud_screen_datenschutz_textView)
        val impressum = consent.findViewById<TextView>(R.id.cloud_screen_impressum_textView)
        // Both links stay disabled until their texts have arrived.
        TestSupport.waitFor { datenschutz.isEnabled && impressum.isEnabled }
        // The field holds the loaded text itself, which the privacy screen later hands to its
        // WebView as data.
        assertTrue(GlobalApplication.datenschutzUrl!!.contains("Datenschutzerklärung"))
        assertTrue(GlobalApplication.impressumUrl!!.contains("Impressum"))

        datenschutz.performClick()
        // Tapping the privacy link records a start on the application shadow.
        val privacyIntent = shadowOf(app).nextStartedActivity
        assertEquals(DatenPrivacyMainActivity::class.java.name, privacyIntent.component!!.className)
        assertEquals(mainConfig.dateschutz, privacyIntent.getStringExtra("DATENSCHUTZ"))
        // The "ACTIVITY" extra makes the privacy screen show its finish button, which the test
        // checks below.
        assertTrue(privacyIntent.getBooleanExtra("ACTIVITY", false))
        val privacy = Robolectric.buildActivity(DatenPrivacyMainActivity::class.java, privacyIntent).setup().get()
        val title = privacy.findViewById<TextView>(R.id.daten_privacy_toolbar_title_textView)
        assertEquals(mainConfig.dateschutz, title.text.toString())
        assertEquals(View.VISIBLE, privacy.findViewById<Button>(R.id.daten_privacy_toolbar_finish_textView).visibility)
        val webView = privacy.findViewById<WebView>(R.id.daten_privacy_main_webView)
        // The privacy text comes from GlobalApplication, not from the intent.
        assertEquals(GlobalApplication.datenschutzUrl, shadowOf(webView).lastLoadDataWithBaseURL.data)
        privacy.findViewById<Button>(R.id.daten_privacy_toolbar_finish_textView).performClick()
        // The finish button closes the privacy screen.
        assertTrue(privacy.isFinishing)

        consent.findViewById<TextView>(R.id.cloud_sync_main_yes_sync_textView).performClick()
        // Accepting stores FIRST_ACCEPTED before moving on to the sync choice.
        assertTrue(prefs.getValueBoolien("FIRST_ACCEPTED", false))
        assertEquals(DataSyncMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun dataSyncYesLeadsToLoginOrRegistrationNoToAnonymousStart() {
        val dataSync = Robolectric.buildActivity(DataSyncMainActivity::class.java,
            Intent(app, DataSyncMainActivity::class.java)).setup().get()
        // "No sync" leads to the anonymous start screen.
        dataSync.findViewById<TextView>(R.id.data_sync_main_no_sync_textView).performClick()
        assertEquals(InfoAppStartMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // "Yes sync" leads to the login or registration choice.
        dataSync.findViewById<TextView>(R.id.data_sync_main_yes_sync_textView).performClick()
        val logRegIntent = shadowOf(app).nextStartedActivity
        assertEquals(LogRegMainActivity::class.java.name, logRegIntent.component!!.className)

        val logReg = Robolectric.buildActivity(LogRegMainActivity::class.java, logRegIntent).setup().get()
        // Login and registration are two separate screens opened from the same choice.
        logReg.findViewById<TextView>(R.id.log_reg_main_login_textView).performClick()
        assertEquals(LoginMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        logReg.findViewById<TextView>(R.id.log_reg_main_register_textView).performClick()
        assertEquals(RegistrationMainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun appStartSignsInAnonymouslyWritesTimestampAndStartsMainAsClearedTask() {
        // an anonymous user who already keeps bookmarks keeps them
        val uid = auth.signInAnonymously().result.user!!.uid
        // The user document holds only a bookmarkArray before the start button is tapped.
        db.collection("users").document(uid).set(hashMapOf("bookmarkArray" to listOf("https://www.bergstadt.example/rathaus")))
        val info = Robolectric.buildActivity(InfoAppStartMainActivity::class.java,
            Intent(app, InfoAppStartMainActivity::class.java)).setup().get()
        // Tapping start signs in anonymously and writes the user document.
        info.findViewById<TextView>(R.id.info_app_start_textView).performClick()
        val main = awaitMainScreen()
        // Only these two flag bits are compared, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            main.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        val user = auth.currentUser!!
        assertTrue(user.isAnonymous)
        assertEquals(user.uid, GlobalApplication.userID)
        // The document now holds a lastUpdated timestamp.
        assertTrue(userDoc(user.uid)!!["lastUpdated"] is Timestamp)
        // The document under the earlier uid still has its bookmarkArray.
        assertEquals(listOf("https://www.bergstadt.example/rathaus"), userDoc(uid)!!["bookmarkArray"])
        // A LAST_UPDATE value is stored in preferences.
        assertNotNull(prefs.getValueString("LAST_UPDATE"))
    }

    @Test
    fun loginWithRightPasswordSetsUserAndStartsMain() {
        val uid = existingAccount("anna@bergstadt.example", "geheim123")
        // SIGNOUT_STATE is set beforehand, so the final assertion proves login clears it.
        prefs.save("SIGNOUT_STATE", true)
        val login = startLogin()
        // Spaces around the address are typed on purpose; the stored email must be trimmed.
        fill(login, R.id.login_main_email_editText, " anna@bergstadt.example ")
        fill(login, R.id.login_main_password_editText, "geheim123")
        login.findViewById<TextView>(R.id.login_main_login_textView).performClick()
        awaitMainScreen()
        assertEquals(uid, GlobalApplication.userID)
        assertEquals("anna@bergstadt.example", GlobalApplication.userEmail)
        assertFalse(prefs.getValueBoolien("SIGNOUT_STATE", true))
    }

    @Test
    fun loginShowsMappedErrorForWrongPasswordAndOwnMessagesForEmptyFields() {
        existingAccount("anna@bergstadt.example", "geheim123")
        val login = startLogin()
        val button = login.findViewById<TextView>(R.id.login_main_login_textView)
        // The fields are checked in order: the e-mail first, then the password, then the sign-in.
        button.performClick()
        assertEquals(mainConfig.fieldEmptyMessage, TestSupport.shownMessage(login))
        fill(login, R.id.login_main_email_editText, "anna@bergstadt.example")
        button.performClick()
        assertEquals(mainConfig.passwordEmptySimpleMessage, TestSupport.shownMessage(login))
        fill(login, R.id.login_main_password_editText, "falsch123")
        button.performClick()
        // The wrong password shows the same mapped message AppConfig gives for
        // ERROR_WRONG_PASSWORD.
        assertEquals(AppConfig().firebaseErrorMessages("ERROR_WRONG_PASSWORD"), TestSupport.shownMessage(login))
        assertEquals("", GlobalApplication.userID)
        // After the failures nothing was signed in and no activity was started.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun registrationCreatesAccountAndUserDocumentAndStartsMain() {
        val registration = startRegistration()
        fill(registration, R.id.register_main_email_editText, "neu@bergstadt.example")
        fill(registration, R.id.register_main_password_editText, "sicher123")
        fill(registration, R.id.register_main_password_again_editText, "sicher123")
        registration.findViewById<TextView>(R.id.register_main_register_textView).performClick()
        awaitMainScreen()
        val user = auth.currentUser!!
        assertEquals("neu@bergstadt.example", user.email)
        assertEquals(user.uid, GlobalApplication.userID)
        // Registration writes a user document with a lastUpdated timestamp.
        assertTrue(userDoc(user.uid)!!["lastUpdated"] is Timestamp)
        assertFalse(prefs.getValueBoolien("SIGNOUT_STATE", true))
    }

    @Test
    fun registrationWithDifferentPasswordsShowsMismatchAlertAndCreatesNothing() {
        val registration = startRegistration()
        fill(registration, R.id.register_main_email_editText, "neu@bergstadt.example")
        fill(registration, R.id.register_main_password_editText, "sicher123")
        // The passwords differ only in the last character.
        fill(registration, R.id.register_main_password_again_editText, "sicher124")
        registration.findViewById<TextView>(R.id.register_main_register_textView).performClick()
        // The mismatch is caught before any account is created, so there is no current user.
        assertEquals(mainConfig.passwordNotMatchAtertMessage, TestSupport.shownMessage(registration))
        assertEquals(null, auth.currentUser)
    }

    /**
     * setup() takes the screen to resumed and visible in one call.
     */
    private fun startLogin(): LoginMainActivity =
        Robolectric.buildActivity(LoginMainActivity::class.java, Intent(app, LoginMainActivity::class.java)).setup().get()

    private fun startRegistration(): RegistrationMainActivity =
        Robolectric.buildActivity(RegistrationMainActivity::class.java, Intent(app, RegistrationMainActivity::class.java)).setup().get()

    /** An e-mail account with its user document, as registration leaves it, then signed out. */
    private fun existingAccount(email: String, password: String): String {
        // Signing up creates the account and signs it in.
        val uid = (auth.createUserWithEmailAndPassword(email, password)).result.user!!.uid
        // The user document gets a server timestamp, like the one registration writes.
        db.collection("users").document(uid).set(hashMapOf("lastUpdated" to FieldValue.serverTimestamp()))
        // Signed out again, so the login test starts with no current user.
        auth.signOut()
        return uid
    }

    /**
     * Returns the document's fields, or null if the document does not exist; the !! at the callers
     * then fails the test.
     */
    private fun userDoc(uid: String): Map<String, Any>? = db.collection("users").document(uid).get().result.data

    /**
     * Fills the EditText with the given id.
     */
    private fun fill(activity: AppCompatActivity, id: Int, text: String) =
        activity.findViewById<EditText>(id).setText(text)

    private fun awaitMainScreen(): Intent {
        var started: Intent? = null
        // Each poll takes the next recorded start, so this finds the first start after the action.
        TestSupport.waitFor { started = shadowOf(app).nextStartedActivity; started != null }
        // The main screen is named by its class name string, so the class does not have to be
        // imported here.
        assertEquals("com.melnorex.shehryarkhan.hwkommunallibrary.MainActivityLibrary", started!!.component!!.className)
        return started!!
    }
}
