// Stand-in for the firebase-firestore ktx accessor `Firebase.firestore`
// (com.google.firebase.firestore.ktx).
// Why: firebase-firestore is not served by any registry; see ../FirebaseFirestore.kt. The receiver
// is the served com.google.firebase.ktx.Firebase object from firebase-common 21.0.0.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
