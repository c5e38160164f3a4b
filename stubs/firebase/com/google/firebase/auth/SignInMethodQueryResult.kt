// Stand-in for com.google.firebase.auth.SignInMethodQueryResult (firebase-auth).
// Why: firebase-auth is not served by any registry; see FirebaseAuth.kt in this folder. It is the
// result type of FirebaseAuth.fetchSignInMethodsForEmail, which DatabaseService calls.
package com.google.firebase.auth

interface SignInMethodQueryResult {
    /** "password" for an e-mail account; empty for an unknown address. */
    val signInMethods: List<String>?
}
