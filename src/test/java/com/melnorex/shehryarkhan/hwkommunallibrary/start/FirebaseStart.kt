package com.melnorex.shehryarkhan.hwkommunallibrary.start

import android.content.Context
import android.provider.Settings
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.local.PersistedInstallation
import com.google.firebase.installations.local.PersistedInstallationEntry
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric

/**
 * What a device gives the app at start for Firebase: FirebaseApp set up by the manifest's
 * FirebaseInitProvider (Robolectric installs no providers), an ANDROID_ID, and an installation
 * that is already registered, so that firebase-messaging's token request stays on the device
 * (without it the Installations SDK would call firebaseinstallations.googleapis.com). Without Play
 * services the token request then fails, as the app allows.
 */
object FirebaseStart {
    fun prepare(context: Context) {
        // Runs only while no FirebaseApp exists, so repeated calls in one process set it up once.
        if (FirebaseApp.getApps(context).isEmpty()) Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5e3b1c7a9d2f4e60")
        PersistedInstallation(FirebaseApp.getInstance()).insertOrUpdatePersistedInstallationEntry(
            PersistedInstallationEntry.builder()
                .setFirebaseInstallationId("cTest0000000000000000aa")
                .setRegistrationStatus(PersistedInstallation.RegistrationStatus.REGISTERED)
                .setAuthToken("test-auth-token")
                .setRefreshToken("test-refresh-token")
                .setTokenCreationEpochInSecs(System.currentTimeMillis() / 1000)
                .setExpiresInSecs(30L * 24 * 3600)
                .build())
    }
}
