/*
 * Same shape as Kategorien2Entity: a bezeichnung and an id, mapped by Gson and Serializable for
 * Java serialization.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.gastronomie.gastronomieMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Kategorien3Entity(

		@SerializedName("bezeichnung") @Expose
		val bezeichnung: String,

		@SerializedName("id") @Expose
		var id: Int
) : Serializable
