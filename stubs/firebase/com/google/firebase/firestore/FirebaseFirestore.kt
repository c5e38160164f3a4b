// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore).
// Why: firebase-firestore is not served by any registry reachable from this build, and no
// Firestore backend or emulator is available. This is a small in-memory document database written
// from the app's call sites (DatabaseService and its listener classes): collections, documents,
// add/set/merge/update/delete/get, whereEqualTo and snapshot listeners with document changes.
//
// Behaviour:
// - One database per process, kept in memory. Writes change it at once (before the call returns)
//   and return an already completed play-services Task; the Task's listeners run on the main
//   thread through its own executor. update() of a missing document fails with NOT_FOUND, as the
//   real service does; every other write succeeds.
// - Stored values are normalised like Firestore's: whole numbers become Long, other numbers
//   Double, Date becomes Timestamp, maps and lists are copied. FieldValue.serverTimestamp() is
//   stored as a com.google.firebase.Timestamp of the moment of the write.
// - Snapshot listeners are called on the main thread (posted to the main Looper): once with the
//   current state when added, then after every write that changes what they see. There are no
//   local pending writes, so metadata.hasPendingWrites() is always false.
// - Query results are ordered by document id, as Firestore orders them without orderBy.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import java.security.SecureRandom
import java.util.TreeMap

class FirebaseFirestore private constructor() {

    internal val lock = Any()
    /** path "a/b/c/d" -> fields; maps are replaced, never changed, once stored. */
    private val documents = TreeMap<String, Map<String, Any?>>()
    private val watches = ArrayList<Watch>()

    fun collection(collectionPath: String): CollectionReference {
        val segments = Paths.split(collectionPath)
        require(segments.size % 2 == 1) {
            "Invalid collection reference. Collection references must have an odd number of segments, " +
                "but $collectionPath has ${segments.size}"
        }
        return CollectionReference(this, segments)
    }

    fun document(documentPath: String): DocumentReference {
        val segments = Paths.split(documentPath)
        require(segments.size % 2 == 0) {
            "Invalid document reference. Document references must have an even number of segments, " +
                "but $documentPath has ${segments.size}"
        }
        return DocumentReference(this, segments)
    }

    // ---- storage, used by the references ----

    internal fun read(segments: List<String>): Map<String, Any?>? = synchronized(lock) {
        documents[Paths.join(segments)]
    }

    /**
     * Replaces one document with what [change] makes of the current fields (null = missing) and
     * tells the listeners. [change] returns null to delete; it may throw a
     * FirebaseFirestoreException to refuse the write, which is then returned.
     */
    internal fun write(segments: List<String>, change: (Map<String, Any?>?) -> Map<String, Any?>?): FirebaseFirestoreException? {
        synchronized(lock) {
            val key = Paths.join(segments)
            val updated = try {
                change(documents[key])
            } catch (e: FirebaseFirestoreException) {
                return e
            }
            if (updated == null) documents.remove(key) else documents[key] = updated
            for (watch in ArrayList(watches)) watch.refresh(initial = false)
        }
        return null
    }

    /** The documents directly in the collection, ordered by id, that pass every equality filter. */
    internal fun select(collection: List<String>, filters: List<Pair<String, Any?>>): List<Pair<List<String>, Map<String, Any?>>> =
        synchronized(lock) {
            val prefix = Paths.join(collection) + "/"
            documents.subMap(prefix, prefix + Char.MAX_VALUE).entries
                .map { Paths.split(it.key) to it.value }
                .filter { (path, fields) ->
                    path.size == collection.size + 1 &&
                        filters.all { (field, value) ->
                            Values.hasPath(fields, field) && Values.sameValue(Values.getPath(fields, field), value)
                        }
                }
                .sortedBy { it.first.last() }
        }

    internal fun addWatch(watch: Watch): ListenerRegistration {
        synchronized(lock) {
            watches.add(watch)
            watch.refresh(initial = true)
        }
        return watch
    }

    internal fun removeWatch(watch: Watch) {
        synchronized(lock) { watches.remove(watch) }
    }

    /** Runs [block] on the main thread, after what is already queued there. */
    internal fun deliver(block: () -> Unit) {
        mainHandler.post(block)
    }

    companion object {
        private val instance = FirebaseFirestore()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val random = SecureRandom()
        private const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

        /**
         * Needs no FirebaseApp; the library's getInstance() throws IllegalStateException when no
         * default app has been initialised.
         */
        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance

        /**
         * Stand-in hook, not part of the library: empties the database and drops every snapshot
         * listener. Robolectric tests share one JVM, so they call this between tests.
         */
        @JvmStatic
        fun resetForTests() {
            synchronized(instance.lock) {
                for (watch in instance.watches) watch.active = false
                instance.watches.clear()
                instance.documents.clear()
            }
        }

        /** A 20-character id like Firestore's automatic ids. */
        internal fun autoId(): String {
            val chars = CharArray(20) { ID_CHARS[random.nextInt(ID_CHARS.length)] }
            return String(chars)
        }
    }
}

/** Splits and checks slash-separated paths. */
internal object Paths {
    fun split(path: String): List<String> {
        require(path.isNotEmpty()) { "Provided path must not be empty." }
        require(!path.contains("//")) { "Invalid path ($path). Paths must not contain // in them." }
        val segments = path.split('/').filter { it.isNotEmpty() }
        require(segments.isNotEmpty()) { "Invalid path ($path). Paths must have at least one segment." }
        return segments
    }

    fun join(segments: List<String>): String = segments.joinToString("/")
}
