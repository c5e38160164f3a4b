// Stand-in for com.google.firebase.firestore.EventListener and ListenerRegistration
// (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// The app implements EventListener<QuerySnapshot> and EventListener<DocumentSnapshot> with
// onEvent(value?, error?) and keeps the registration that addSnapshotListener returns.
package com.google.firebase.firestore

/** Called on the main thread with each new snapshot; [e] is always null in the stand-in. */
fun interface EventListener<T> {
    fun onEvent(snapshots: T?, e: FirebaseFirestoreException?)
}

/** Returned by addSnapshotListener; remove() stops further calls, including queued ones. */
interface ListenerRegistration {
    fun remove()
}
