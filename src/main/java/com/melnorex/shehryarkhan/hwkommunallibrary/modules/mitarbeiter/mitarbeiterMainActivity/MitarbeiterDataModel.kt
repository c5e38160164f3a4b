package com.melnorex.shehryarkhan.hwkommunallibrary.modules.mitarbeiter.mitarbeiterMainActivity

import com.google.gson.annotations.SerializedName

/**
 * The staff list as mitarbeiterUrl returns it.
 */
data class MitarbeiterDataModel(
    @SerializedName("items") val items: List<MitarbeiterItemsEntity>,
    @SerializedName("status") val status: String
)
