// Stand-in for the firebase-auth ktx accessor `Firebase.auth` (com.google.firebase.auth.ktx).
// Why: firebase-auth is not served by any registry; see ../FirebaseAuth.kt. The receiver is the
// served com.google.firebase.ktx.Firebase object from firebase-common 21.0.0.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
