// Part of the firebase-firestore stand-in (see FirebaseFirestore.kt): how field values are
// stored, compared, written (set, merge, update, FieldValue sentinels) and mapped to objects with
// Gson (toObject, and add/set of plain objects). Internal helpers, not library members.
package com.google.firebase.firestore

import com.google.firebase.Timestamp
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Date

internal object Values {

    /**
     * A DocumentReference field of a plain object is stored as its path string, while the library
     * stores a reference.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeHierarchyAdapter(
            DocumentReference::class.java,
            JsonSerializer<DocumentReference> { src, _, _ -> JsonPrimitive(src.path) }
        )
        .create()

    /** The fields of a write: a map (keys as strings) or a plain object's Gson fields. */
    fun fieldsOf(data: Any): Map<String, Any?> {
        // Plain objects are read by Gson from their declared fields, ignoring @PropertyName and
        // @Exclude, unlike the library's mapper.
        val value = normalize(data)
        require(value is Map<*, *>) { "Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was $data" }
        @Suppress("UNCHECKED_CAST")
        return value as Map<String, Any?>
    }

    /** A value as Firestore keeps it. FieldValue sentinels are left in place for the write. */
    fun normalize(value: Any?): Any? = when (value) {
        // A Char becomes a one-letter String, where the library refuses Character values.
        null -> null
        is FieldValue, is String, is Boolean, is Long, is Double, is Timestamp, is DocumentReference -> value
        is Int -> value.toLong()
        is Short -> value.toLong()
        is Byte -> value.toLong()
        is BigInteger -> value.toLong()
        is Number -> value.toDouble()
        is Char -> value.toString()
        is Date -> Timestamp(value)
        is Enum<*> -> value.name
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { map ->
            for ((key, item) in value) map[key.toString()] = normalize(item)
        }
        is Iterable<*> -> value.mapTo(ArrayList()) { normalize(it) }
        is Array<*> -> value.mapTo(ArrayList()) { normalize(it) }
        else -> fromJson(gson.toJsonTree(value))
    }

    /** A new document from the fields of a plain set() or add(): sentinels act on nothing. */
    fun resolve(fields: Map<String, Any?>): Map<String, Any?> {
        val result = LinkedHashMap<String, Any?>()
        for ((key, value) in fields) result[key] = resolveValue(value, null)
        return result
    }

    /** set(.., SetOptions.merge()): nested maps are merged, everything else replaced. */
    fun merge(old: Map<String, Any?>?, fields: Map<String, Any?>): Map<String, Any?> {
        val result = LinkedHashMap<String, Any?>(old ?: emptyMap())
        for ((key, value) in fields) {
            val before = result[key]
            result[key] = if (value is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                merge(before as? Map<String, Any?>, value as Map<String, Any?>)
            } else {
                resolveValue(value, before)
            }
        }
        return result
    }

    /** update(): each key is a field path ("a.b"); its value replaces what is there. */
    fun update(old: Map<String, Any?>, updates: Map<String, Any?>): Map<String, Any?> {
        var result: Map<String, Any?> = old
        for ((path, raw) in updates) {
            require(path.isNotEmpty() && path.split('.').none { it.isEmpty() }) {
                "Invalid field path ($path). Paths must not be empty, begin with '.', end with '.', or contain '..'"
            }
            val value = normalize(raw)
            result = setPath(result, path.split('.'), resolveValue(value, getPath(result, path)))
        }
        return result
    }

    fun getPath(fields: Map<String, Any?>, path: String): Any? {
        var current: Any? = fields
        for (part in path.split('.')) {
            current = (current as? Map<*, *>)?.get(part) ?: return null
        }
        return current
    }

    fun hasPath(fields: Map<String, Any?>, path: String): Boolean {
        var current: Any? = fields
        for (part in path.split('.')) {
            val map = current as? Map<*, *> ?: return false
            if (!map.containsKey(part)) return false
            current = map[part]
        }
        return true
    }

    /** Firestore equality: numbers compare by value whatever their type. */
    fun sameValue(a: Any?, b: Any?): Boolean = when {
        a is Long && b is Long -> a == b
        // NaN never equals NaN here, while Firestore's whereEqualTo matches NaN fields.
        a is Number && b is Number -> a.toDouble() == b.toDouble()
        else -> a == b
    }

    /** A deep copy, so callers never share the stored maps and lists. */
    fun copy(value: Any?): Any? = when (value) {
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { map ->
            for ((key, item) in value) map[key.toString()] = copy(item)
        }
        is List<*> -> value.mapTo(ArrayList()) { copy(it) }
        else -> value
    }

    @Suppress("UNCHECKED_CAST")
    fun copyMap(fields: Map<String, Any?>): Map<String, Any?> = copy(fields) as Map<String, Any?>

    fun <T> toObject(fields: Map<String, Any?>, valueType: Class<T>): T =
        gson.fromJson(gson.toJsonTree(fields), valueType)

    private fun resolveValue(value: Any?, before: Any?): Any? = when (value) {
        is FieldValue -> value.applyTo(before)
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { map ->
            for ((key, item) in value) map[key.toString()] = resolveValue(item, null)
        }
        else -> copy(value)
    }

    private fun setPath(fields: Map<String, Any?>?, parts: List<String>, value: Any?): Map<String, Any?> {
        val result = LinkedHashMap<String, Any?>(fields ?: emptyMap())
        val key = parts.first()
        if (parts.size == 1) {
            result[key] = value
        } else {
            @Suppress("UNCHECKED_CAST")
            result[key] = setPath(result[key] as? Map<String, Any?>, parts.drop(1), value)
        }
        return result
    }

    private fun fromJson(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonObject -> LinkedHashMap<String, Any?>().also { map ->
            for ((key, item) in element.asJsonObject.entrySet()) map[key] = fromJson(item)
        }
        element.isJsonArray -> element.asJsonArray.mapTo(ArrayList()) { fromJson(it) }
        else -> {
            val primitive = element.asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                primitive.isString -> primitive.asString
                else -> when (val number = primitive.asNumber) {
                    is Long, is Int, is Short, is Byte, is BigInteger -> number.toLong()
                    is Double, is Float, is BigDecimal -> number.toDouble()
                    else -> number.toString().toLongOrNull() ?: number.toDouble()
                }
            }
        }
    }
}
