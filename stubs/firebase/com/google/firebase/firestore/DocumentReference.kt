// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// Members written from the app's calls: id, collection, set, set with SetOptions.merge(),
// update(field, value), update(map), delete, get and addSnapshotListener.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val segments: List<String>
) {
    /** The last path segment. */
    val id: String
        get() = segments.last()

    /** Slash-separated path from the root, e.g. "users/abc". */
    val path: String
        get() = Paths.join(segments)

    fun collection(collectionPath: String): CollectionReference {
        val all = segments + Paths.split(collectionPath)
        require(all.size % 2 == 1) {
            "Invalid collection reference. Collection references must have an odd number of segments, " +
                "but ${Paths.join(all)} has ${all.size}"
        }
        return CollectionReference(firestore, all)
    }

    /** Replaces the whole document (creating it if needed) with [data], a map or a plain object. */
    fun set(data: Any): Task<Void> = set(data, SetOptions.OVERWRITE)

    /** With SetOptions.merge(), only the given fields (deeply, for nested maps) are changed. */
    fun set(data: Any, options: SetOptions): Task<Void> {
        val fields = Values.fieldsOf(data)
        val failure = firestore.write(segments) { old ->
            if (options.merge) Values.merge(old, fields) else Values.resolve(fields)
        }
        return done(failure)
    }

    /**
     * Changes the given fields; keys may be dotted paths into nested maps. Fails with NOT_FOUND
     * when the document does not exist.
     */
    fun update(data: Map<String, Any?>): Task<Void> {
        val failure = firestore.write(segments) { old ->
            if (old == null) throw notFound()
            Values.update(old, data)
        }
        return done(failure)
    }

    /**
     * Takes one pair only; the library also accepts further field-value pairs.
     */
    fun update(field: String, value: Any?): Task<Void> = update(mapOf(field to value))

    /** Removes the document; its subcollections stay, as in Firestore. Deleting a missing one succeeds. */
    fun delete(): Task<Void> = done(firestore.write(segments) { null })

    /** Succeeds with a snapshot whose exists() is false when there is no such document. */
    fun get(): Task<DocumentSnapshot> =
        Tasks.forResult<DocumentSnapshot>(DocumentSnapshot(this, firestore.read(segments)))

    /**
     * Main-thread form only; the library also takes an Executor, Activity or MetadataChanges.
     */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        firestore.addWatch(DocumentWatch(firestore, this, listener))

    override fun equals(other: Any?): Boolean =
        other is DocumentReference && other.firestore === firestore && other.segments == segments

    override fun hashCode(): Int = segments.hashCode()

    override fun toString(): String = "DocumentReference($path)"

    private fun notFound() =
        FirebaseFirestoreException("NOT_FOUND: No document to update: $path", FirebaseFirestoreException.Code.NOT_FOUND)

    private fun done(failure: Exception?): Task<Void> =
        if (failure == null) Tasks.forResult<Void>(null) else Tasks.forException(failure)
}
