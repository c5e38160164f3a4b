// Stand-in for com.google.firebase.firestore.DocumentSnapshot, QueryDocumentSnapshot and
// SnapshotMetadata (firebase-firestore).
// Why: firebase-firestore is not served by any registry; see FirebaseFirestore.kt in this folder.
// Members written from the app's calls: exists(), get(field), getString, getLong, data, id,
// reference, getMetadata().hasPendingWrites() (also as `metadata`) and toObject(Class), which
// maps the fields onto the class with Gson.
package com.google.firebase.firestore

/** A document as it was when the snapshot was taken; a missing document has exists() == false. */
open class DocumentSnapshot internal constructor(
    /** The document this snapshot is of. */
    val reference: DocumentReference,
    fields: Map<String, Any?>?
) {
    private val fields: Map<String, Any?>? = fields?.let { Values.copyMap(it) }

    val id: String
        get() = reference.id

    /** Both forms are offered, since callers use `metadata` and `getMetadata()`. */
    val metadata: SnapshotMetadata
        @JvmName("metadata") get() = SnapshotMetadata.NONE_PENDING

    fun getMetadata(): SnapshotMetadata = SnapshotMetadata.NONE_PENDING

    fun exists(): Boolean = fields != null

    /** A copy of all fields, or null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    open val data: Map<String, Any>?
        get() = fields?.let { Values.copyMap(it) as Map<String, Any> }

    /** The value of [field] (a dotted path for nested maps), or null. */
    fun get(field: String): Any? {
        require(field.isNotEmpty()) { "Invalid field path. Provided path must not be empty." }
        return fields?.let { Values.copy(Values.getPath(it, field)) }
    }

    /** Throws RuntimeException when the field holds something else than a String. */
    fun getString(field: String): String? = typed(field, String::class.java)

    /** Throws RuntimeException when the field holds something else than a number. */
    fun getLong(field: String): Long? = typed(field, Number::class.java)?.toLong()

    /** The fields mapped onto [valueType] (through Gson), or null when the document does not exist. */
    open fun <T> toObject(valueType: Class<T>): T? = fields?.let { Values.toObject(it, valueType) }

    override fun toString(): String = "DocumentSnapshot(key=${reference.path}, data=$fields)"

    private fun <V> typed(field: String, type: Class<V>): V? {
        val value = get(field) ?: return null
        if (!type.isInstance(value)) {
            throw RuntimeException("Field '$field' is not a ${type.name}")
        }
        return type.cast(value)
    }
}

/** A document in a query result: it always exists. */
class QueryDocumentSnapshot internal constructor(
    reference: DocumentReference,
    fields: Map<String, Any?>
) : DocumentSnapshot(reference, fields) {

    override val data: Map<String, Any>
        get() = super.data!!

    override fun <T> toObject(valueType: Class<T>): T = super.toObject(valueType)!!
}

/** No write is ever pending locally in the stand-in, so hasPendingWrites() is always false. */
class SnapshotMetadata private constructor() {
    fun hasPendingWrites(): Boolean = false

    internal companion object {
        val NONE_PENDING = SnapshotMetadata()
    }
}
