/*
 * Holds one calendar entry as Gson reads it from JSON, with each property bound to its JSON key by
 * @SerializedName, so renaming a Kotlin property leaves the key unchanged. The class is
 * Serializable, so Java serialization of an entry also walks its Bilder, Dateien and
 * CalendarCategory lists, and fails if those element types are not Serializable too.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.modules.calendar.calendarMainActivity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because Gson can build the object without calling this constructor, a key missing from the JSON
 * can leave a non-null String or list property null, or a number at zero. The generated equals and
 * copy cover every constructor property. The lists, dates, times, id and isGanztag are var and can
 * be reassigned after parsing. The lat and lng values arrive as strings and must be parsed before
 * any numeric use.
 */
data class CalendarItems(
        @SerializedName("autor")
        val autor: String,
        @SerializedName("beschreibung")
        val beschreibung: String,
        @SerializedName("beschreibung2")
        val beschreibung2: String,
        @SerializedName("beschreibung3")
        val beschreibung3: String,
        @SerializedName("bezeichnung")
        val bezeichnung: String,
        @SerializedName("bilder")
        var bilder: List<Bilder>,
        @SerializedName("dateien")
        var dateien: List<Dateien>,
        @SerializedName("email")
        val email: String,
        @SerializedName("email2")
        val email2: String,
        @SerializedName("email3")
        val email3: String,
        @SerializedName("endeDatum")
        var endeDatum: Long,
        @SerializedName("endeUhrzeit")
        var endeUhrzeit: Long,
        @SerializedName("extra")
        val extra: String,
        @SerializedName("extra2")
        val extra2: String,
        @SerializedName("extra3")
        val extra3: String,
        @SerializedName("hausnummer")
        val hausnummer: String,
        @SerializedName("homepage")
        val homepage: String,
        @SerializedName("homepage2")
        val homepage2: String,
        @SerializedName("homepage3")
        val homepage3: String,
        @SerializedName("id")
        var id: Int,
        @SerializedName("isGanztag")
        var isGanztag: Boolean,
        @SerializedName("kategorien")
        var kategorien: List<CalendarCategory>,
        @SerializedName("land")
        val land: String,
        @SerializedName("lat")
        val lat: String,
        @SerializedName("lng")
        val lng: String,
        @SerializedName("ort")
        val ort: String,
        @SerializedName("plz")
        val plz: String,
        @SerializedName("startDatum")
        var startDatum: Long,
        @SerializedName("startUhrzeit")
        var startUhrzeit: Long,
        @SerializedName("strasse")
        val strasse: String,
        @SerializedName("veranstalter")
        val veranstalter: String,
        @SerializedName("veranstaltungsort")
        val veranstaltungsort: String,
        @SerializedName("zusatz")
        val zusatz: String
): Serializable
