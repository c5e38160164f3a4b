// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth).
// Why: firebase-auth is not served by any registry; see FirebaseAuth.kt in this folder. The app
// only types its listeners with it (OnCompleteListener<AuthResult>); the user is all it carries.
package com.google.firebase.auth

/**
 * Lacks the library's additionalUserInfo and credential.
 */
interface AuthResult {
    /** The user the operation signed in, linked or re-authenticated. */
    val user: FirebaseUser?
}

internal class AuthResultImpl(override val user: FirebaseUser?) : AuthResult
