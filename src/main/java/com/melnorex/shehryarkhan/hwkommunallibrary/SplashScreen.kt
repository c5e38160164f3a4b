/*
 * Launch screen that reads module_name and item_id from its start intent's extras, records the
 * signed-in Firebase uid and then chooses the next screen. Users who have not accepted
 * (FIRST_ACCEPTED false) go to FirstCloudScreenMainActivity. Signed-out users go to
 * LoginMainActivity, and users with no Firebase user go to DataSyncMainActivity. All others go to
 * MainActivityLibrary with the two extras forwarded. Each start and the final finish are posted on
 * a Handler with the same splash_milli_sec_duration delay, so the splash stays visible until the
 * next screen launches.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.melnorex.shehryarkhan.hwkommunallibrary.appFirstScreens.DataSyncMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.databaseFiles.DatabaseService
import com.melnorex.shehryarkhan.hwkommunallibrary.firstCloudScreen.FirstCloudScreenMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.GlobalApplication
import com.melnorex.shehryarkhan.hwkommunallibrary.globalApplication.OnClearFromRecentService
import com.melnorex.shehryarkhan.hwkommunallibrary.logRegistration.LoginMainActivity
import com.melnorex.shehryarkhan.hwkommunallibrary.networkChangeListener.NetworkChangeReceiver
import com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference.SharedPreference

import org.jetbrains.anko.startActivity

open class SplashScreen : AppCompatActivity() {
    private lateinit var auth: FirebaseAuth
    private var resultIntent: Intent? = null
    private lateinit var sharedPreference: SharedPreference
    private  var moduleName = ""
    private var articleNo = ""
    
    companion object {
        /**
         * Extra keys matched in the incoming intent and written again on the intent to
         * MainActivityLibrary.
         */
        const val MODULE_NAME = "module_name"
        const val ITEM_ID = "item_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPreference = SharedPreference(this@SplashScreen)
        if(resources.getBoolean(R.bool.portrait_only)){
            Log.e("deviceInfo= Phone", "256 "+javaClass.getName())
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        }else{
            Log.e("deviceInfo= Tablet", "256  "+javaClass.getName())

        }


        val intent = intent
        if (intent.extras != null) {
            System.currentTimeMillis()

            // Every extra is logged, but only these two keys are kept. Without extras, both fields
            // stay "" and are forwarded as empty strings.
            for (key in intent.extras!!.keySet()) {
                val value = intent.extras!!.getString(key)
                Log.e("tagii", "Key: $key Value: $value")
                if (key == MODULE_NAME) {
                    moduleName = value!!
                }
                if (key == ITEM_ID) {
                    articleNo = value!!
                }


            }
        } else Log.e("tagii", "nothing")


        auth = FirebaseAuth.getInstance()

        startService(Intent(baseContext, OnClearFromRecentService::class.java))


        val signoutState = sharedPreference.getValueBoolien("SIGNOUT_STATE", false)
        val acceptState = sharedPreference.getValueBoolien("FIRST_ACCEPTED", false)
        Log.e("signoutstate", signoutState.toString())
        Log.e("acceptState", acceptState.toString())
        DatabaseService().testUserAuth()
        sendBroadcast(Intent(this@SplashScreen, NetworkChangeReceiver::class.java))


        /* Splash Screen setup starts */
        val prefs = getSharedPreferences("MY_PREFS_FILE", MODE_PRIVATE)
        // FIRST_LAUNCH defaults to true, so only the very first run logs "First time". The flag is
        // written as false at once with apply(), which updates the in-memory preferences
        // immediately.
        if (prefs.getBoolean("FIRST_LAUNCH", true)) {
            Log.e("Comments", "First time")
            prefs.edit().putBoolean("FIRST_LAUNCH", false).apply()

        } else {
            Log.e("Comments", "not First time")
        }

        /* Splash Screen setup ends */


        if (auth.currentUser != null) {
            // GlobalApplication.userID receives the Firebase uid (not an email address) so that
            // other screens can read it.
            val user = auth.currentUser ?: return
            val email = user.uid
            Log.e("user", email)
            GlobalApplication.userID = email

        }

        if (prefs.getBoolean("FIRST_LAUNCH", true)) {
            Handler().postDelayed({
                startActivity<FirstCloudScreenMainActivity>()
            }, resources.getInteger(R.integer.splash_milli_sec_duration).toLong())
        } else {
            // FIRST_ACCEPTED is re-read here. Its value matches acceptState, which was read
            // earlier in onCreate.
            if (sharedPreference.getValueBoolien("FIRST_ACCEPTED", false)) {
                if (signoutState) {
                    Log.e("state", signoutState.toString())
                    Handler().postDelayed({
                        startActivity<LoginMainActivity>()
                    }, resources.getInteger(R.integer.splash_milli_sec_duration).toLong())
                } else {
                    // Signed in according to the local flag but with no Firebase user: data sync
                    // runs before the main screen.
                    if (auth.currentUser == null) {
                        Handler().postDelayed({
                            startActivity<DataSyncMainActivity>()
                        }, resources.getInteger(R.integer.splash_milli_sec_duration).toLong())

                    } else {
                        val user = auth.currentUser ?: return
                        val email = user.uid
                        Log.e("user", email)
                        GlobalApplication.userID = email

                        // Forwards the push target so that MainActivityLibrary can open the
                        // referenced module entry.
                        val intent2 = Intent(this@SplashScreen, MainActivityLibrary::class.java)
                        intent2.putExtra("module_name", moduleName)
                        intent2.putExtra("item_id", articleNo)


                        Handler().postDelayed({
                            startActivity(intent2)
                        }, resources.getInteger(R.integer.splash_milli_sec_duration).toLong())
                    }
                }
            } else {
                Handler().postDelayed({
                    startActivity<FirstCloudScreenMainActivity>()
                }, resources.getInteger(R.integer.splash_milli_sec_duration).toLong())
            }
        }
        // Posted last with the same delay, so on the main looper it runs after the start callback
        // posted above and closes the splash once the next screen has been launched.
        Handler().postDelayed({
            finish()
        }, resources.getInteger(R.integer.splash_milli_sec_duration).toLong())

    }

}
