/*
 * Gson model pairing a bezeichnung text with a numeric id, both read from the JSON keys of the
 * same names.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Kategorien2Entity(

		@SerializedName("bezeichnung") @Expose
		val bezeichnung: String,

		@SerializedName("id") @Expose
		var id: Int
) : Serializable
