// Stand-in for com.google.firebase.auth.AuthCredential and EmailAuthProvider (firebase-auth).
// Why: firebase-auth is not served by any registry; see FirebaseAuth.kt in this folder. The app
// builds e-mail credentials with EmailAuthProvider.getCredential(email, password) and hands them
// to linkWithCredential and reauthenticateAndRetrieveData.
package com.google.firebase.auth

/** An e-mail and password pair, the only kind of credential the app uses. */
open class AuthCredential internal constructor(
    internal val email: String,
    internal val password: String
)

class EmailAuthProvider private constructor() {
    companion object {
        internal const val EMAIL_PASSWORD_SIGN_IN_METHOD = "password"

        @JvmStatic
        fun getCredential(email: String, password: String): AuthCredential {
            require(email.isNotEmpty()) { "Given String is empty or null" }
            require(password.isNotEmpty()) { "Given String is empty or null" }
            return AuthCredential(email, password)
        }
    }
}
