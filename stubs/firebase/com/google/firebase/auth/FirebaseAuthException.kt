// Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth).
// Why: firebase-auth is not served by any registry; see FirebaseAuth.kt in this folder. It extends
// the served com.google.firebase.FirebaseException (play-services-basement), as the app's
// `catch`/`is` checks expect, and carries the error code that AppConfig maps to a message.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(
    /** For example "ERROR_WRONG_PASSWORD" or "ERROR_EMAIL_ALREADY_IN_USE". */
    val errorCode: String,
    message: String
) : FirebaseException(message)
