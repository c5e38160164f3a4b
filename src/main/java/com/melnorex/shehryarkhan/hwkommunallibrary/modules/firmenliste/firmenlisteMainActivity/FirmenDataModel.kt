/*
 * Gson mapping of a company list response, with the JSON items array as itemsEntity and the status
 * string, also marked Java Serializable.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.firmenliste.firmenlisteMainActivity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FirmenDataModel(
	@field:Expose
	@field:SerializedName("items")
	var itemsEntity: List<FirmenItemsEntity>,

	@field:Expose
	@field:SerializedName("status")
	val status: String
):Serializable
