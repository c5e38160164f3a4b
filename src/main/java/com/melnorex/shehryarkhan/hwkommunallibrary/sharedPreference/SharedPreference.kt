/*
 * Wraps one private SharedPreferences file named PREFS_NAME and stores strings and booleans by
 * key. Writes go through apply, so reads see them at once while the disk write happens
 * asynchronously.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.sharedPreference

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value settings, in one preferences file.
 */
class SharedPreference(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun save(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun save(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * Returns null when the key is absent. A key saved as a Boolean makes getString throw.
     */
    fun getValueString(key: String): String? = prefs.getString(key, null)

    fun getValueBoolien(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun removeValue(key: String) {
        prefs.edit().remove(key).apply()
    }

    companion object {
        const val PREFS_NAME = "HW_KOMMUNAL_PREFS"
    }
}
