/*
 * Gson-mapped, Serializable image entry with a label, a changeable id and a url.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Bilder(@SerializedName("bezeichnung") val bezeichnung: String, @SerializedName("id") var id: Int, @SerializedName("url") val url: String):Serializable
