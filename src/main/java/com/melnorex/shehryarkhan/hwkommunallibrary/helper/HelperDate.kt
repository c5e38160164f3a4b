/*
 * Converts Unix timestamps given in seconds into formatted date, weekday and time strings, and
 * into millisecond or second values through Calendar. It uses the default locale and time zone
 * except where UTC is set. Most formatting methods catch any exception and return its text in
 * place of the formatted value, so callers get a string either way. isYesterday depends on
 * getStringToTimestampFormat parsing the same MM/dd/yyyy pattern that it formats with, and
 * getNumberOfDaysBetDate uses the Date.toString extension declared here. Beside the date code the
 * class formats distances between LatLng pairs, converts between dp and pixels, colors a bottom
 * navigation bar and builds an MD5 hex digest.
 */
package com.melnorex.shehryarkhan.hwkommunallibrary.helper

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Location
import android.text.format.DateUtils
import android.util.TypedValue
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melnorex.shehryarkhan.hwkommunallibrary.mainConfig.MainConfig
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.math.pow

class HelperDate {

    fun getDateTime(timestamp: Long): String {
        try {
            val sdf = java.text.SimpleDateFormat("dd.MM.yyyy")
            // Date takes milliseconds, so the seconds timestamp is scaled by 1000; every method
            // below does the same.
            val netDate = java.util.Date(timestamp * 1000)
            println("Locale.getDefault()   " + Locale.getDefault())
            return sdf.format(netDate)
        } catch (e: Exception) {
            return e.toString()
        }
    }

    fun getDateTimeSpell(timestamp: Long): String {
        try {
            val sdf = java.text.SimpleDateFormat("dd. MMM yyyy", Locale.getDefault())
            val netDate = java.util.Date((timestamp * 1000))
            println("getDateTimeSpell   " + sdf.format(netDate))
            println("Locale.getDefault()   " + Locale.getDefault())

            val checkDotsWithDate: String
            if (sdf.format(netDate).contains("..")) {
                println("checkDotsWithDate.contains")
                checkDotsWithDate = sdf.format(netDate).replace("..", ".")
            } else {
                checkDotsWithDate = sdf.format(netDate)
            }
            println("getDateTimeSpell new  " + checkDotsWithDate)
            return checkDotsWithDate
        } catch (e: Exception) {
            return e.toString()
        }
    }


    fun getOnlyDaySpell(timestamp: Long): String {
        try {
            val sdf = java.text.SimpleDateFormat("EEEE", Locale.getDefault())
            val netDate = java.util.Date((timestamp * 1000))
            println("getOnlyDaySpell   " + netDate)
            return sdf.format(netDate)
        } catch (e: Exception) {
            return e.toString()
        }
    }

    fun getOnly24HTime(timestamp: Long): String {
        try {
            // The single H drops the leading zero of the hour, so 7:05 rather than the 07:05 that
            // getTimeOnly gives.
            val sdf = java.text.SimpleDateFormat("H:mm", Locale.getDefault())
            val netDate = java.util.Date((timestamp * 1000))
            println("getOnly24HTime   " + netDate)
            return sdf.format(netDate)
        } catch (e: Exception) {
            return e.toString()
        }
    }

    fun getDate24HTime(timestamp: Long): String {
        try {
            val sdf = java.text.SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
            val netDate = java.util.Date((timestamp * 1000))
            println("getOnly24HTime   " + netDate)
            return sdf.format(netDate)
        } catch (e: Exception) {
            return e.toString()
        }
    }

    fun isYesterday(timestamp: Long): Boolean {
        val date = java.util.Date(timestamp * 1000L)

        val calendar = Calendar.getInstance()
        val sdf = java.text.SimpleDateFormat(
            "MM/dd/yyyy",
            Locale.getDefault()
        )
        // Formatting now and parsing it back drops the clock time, giving local midnight of today
        // in seconds.
        val todayOnlyDate = sdf.format(calendar.time)
        val time = getStringToTimestampFormat(todayOnlyDate)
        println("today only date   " + time)
        val yesterday = Date(time!! * 1000L)

        // True for any instant before today's local midnight, so any earlier day counts, not just
        // the one before today.
        return date.before(yesterday)
    }


    fun todayDateWithDay(): String {
        val c = Calendar.getInstance()

        val simpleDateFormat = java.text.SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault())
        // Uppercasing uses the default locale, so the day name and any letters follow that
        // locale's case rules.
        return simpleDateFormat.format(c.time).uppercase(Locale.getDefault())

    }

    /**
     * Subtracting one day and asking DateUtils.isToday gives true exactly when d falls on
     * tomorrow's local calendar date, at any hour.
     */
    fun isTomorrow(d: Date): Boolean {
        // if your dates are exactly one day apart DateUtils will return true
        return DateUtils.isToday(d.time - DateUtils.DAY_IN_MILLIS)
    }


    fun getDatePrefix(timestamp: Long): String {
        try {
            val sdf = java.text.SimpleDateFormat("dd")
            val netDate = java.util.Date(timestamp * 1000)
            return sdf.format(netDate)
        } catch (e: Exception) {
            return e.toString()
        }
    }

    fun getMonthPrefix(timestamp: Long): String {
        try {
            val sdf = java.text.SimpleDateFormat("MMM", Locale.getDefault())
            val netDate = java.util.Date(timestamp * 1000)
            val monthIn = sdf.format(netDate)
            var monthOut = ""

            // Some locales end the short month name with a dot. It is stripped here, so an
            // abbreviation like "Jan." comes out as "JAN".
            if (monthIn.contains(".")) {
                println("monthIn.contains")
                monthOut = monthIn.replace(".", "")
            } else {
                monthOut = monthIn
            }
            println("monthIn.not contains  " + monthIn)
            println("monthIn.not new  " + monthOut)

            return monthOut.uppercase(Locale.getDefault())
        } catch (e: Exception) {
            return e.toString()
        }
    }

    fun getCalendarStartDateTime(dateTimestamp: Long, timeTimestamp: Long): Long? {
        println("dateTimestamp   $dateTimestamp")
        println("timeTimestamp   $timeTimestamp")
        val cal1 = java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC"))

        // A time of 0 means only a date was supplied. The result is in milliseconds, unlike the
        // second-based inputs.
        if (timeTimestamp.toInt() == 0) {
            // only date comes
            try {
                val sdfYear = java.text.SimpleDateFormat("yyyy")
                val sdfMonth = java.text.SimpleDateFormat("MM")
                val sdfDate = java.text.SimpleDateFormat("dd")
                val dateIn = java.util.Date(dateTimestamp * 1000)
                println("dateIn   $dateIn")
                println("sdfYear   ${sdfYear.format(dateIn)}")
                println("sdfMonth   ${sdfMonth.format(dateIn)}")
                println("sdfDate   ${sdfDate.format(dateIn)}")

                cal1.timeZone = TimeZone.getTimeZone("UTC")
                cal1.set(
                    sdfYear.format(dateIn).toInt(),
                    sdfMonth.format(dateIn).toInt(),
                    sdfDate.format(dateIn).toInt(),
                    0,
                    0,
                    0
                )
                // The calendar's instant comes from the value assigned last, so the returned
                // millis are those of dateIn.
                cal1.time = dateIn

                return cal1.timeInMillis
            } catch (e: Exception) {
                println("e.toString() " + e)
                return e.toString().toLong()
            }

        } else {
            try {
                val timeIn = java.util.Date((timeTimestamp * 1000))
                cal1.time = timeIn
                // Changing a calendar's zone after setting its time leaves the instant as it is,
                // so this returns timeTimestamp * 1000.
                cal1.timeZone = TimeZone.getTimeZone("UTC")

                println("timeIn   $timeIn${cal1.timeInMillis}")

                return cal1.timeInMillis

            } catch (e: Exception) {
                println("e.toString() " + e)
                return e.toString().toLong()
            }
        }
    }

    fun getCalendarStartDateTimeWithOutUTC(dateTimestamp: Long, timeTimestamp: Long): Long? {
        println("dateTimestamp   $dateTimestamp")
        println("timeTimestamp   $timeTimestamp")
        // Same branching as getCalendarStartDateTime but in the default zone. Both branches return
        // the chosen timestamp times 1000.
        val cal1 = java.util.Calendar.getInstance()

        if (timeTimestamp.toInt() == 0) {
            // only date comes
            try {
                val dateIn = java.util.Date(dateTimestamp * 1000)
                println("dateIn   $dateIn")

                cal1.timeZone = TimeZone.getDefault()
                cal1.time = dateIn

                return cal1.timeInMillis
            } catch (e: Exception) {
                println("e.toString() " + e)
                return e.toString().toLong()
            }

        } else {
            try {
                val timeIn = java.util.Date((timeTimestamp * 1000))
                cal1.timeZone = TimeZone.getDefault()
                cal1.time = timeIn

                println("timeIn   $timeIn${cal1.timeInMillis}")
                return cal1.timeInMillis
            } catch (e: Exception) {
                println("e.toString() " + e)
                return e.toString().toLong()
            }
        }
    }

    fun getCalendarAddOneDay(dateTimestamp: Long): Long? {
        val cal2 = Calendar.getInstance()
        try {
            val dateIn = Date(dateTimestamp * 1000)
            println("dateIn   $dateIn")
            cal2.time = dateIn
            // Adds one calendar day in the default zone, keeping the wall-clock time. Across a
            // daylight saving change the gap is 23 or 25 hours rather than 24.
            cal2.add(Calendar.DATE, 1)
            return cal2.timeInMillis

        } catch (e: Exception) {
            println("e.toString() " + e)
            return e.toString().toLong()
        }
    }


    fun getStringToTimestamp(dateString: String): Long? {
        // Parses in the default zone. On a ParseException it prints the stack trace and returns 12
        // in place of a timestamp.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        try {
            val date = sdf.parse(dateString)
            val timestamp = date!!.time / 1000
            println("TimeStamp is $timestamp")
            return timestamp
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 12
    }


    fun getStringToTimestampFormat(dateString: String): Long? {
        // isYesterday feeds this the output of the same MM/dd/yyyy pattern, so the parse gives
        // local midnight.
        val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.getDefault())
        try {
            val date = sdf.parse(dateString)
            val timestamp = date!!.time / 1000
            println("TimeStamp is $timestamp")
            return timestamp
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 12
    }


    /**
     * This is a member extension, so it can only be called where a HelperDate receiver is in
     * scope, as in getNumberOfDaysBetDate.
     */
    fun Date.toString(format: String, locale: Locale = Locale.getDefault()): String {
        val formatter = SimpleDateFormat(format, locale)
        return formatter.format(this)
    }

    fun getCurrentDateTime(): Date {
        return Calendar.getInstance().time
    }

    /**
     * Returns whole days from today to dateString, negative for past dates. The gap is divided by
     * 86 400 000 ms and rounded, so a 23- or 25-hour daylight saving day still counts as one.
     */
    fun getNumberOfDaysBetDate(dateString: String): String {
        // Formatting today and parsing it back sets both operands to local midnight, so their
        // difference is close to a whole number of days.
        val today = getCurrentDateTime().toString("yyyy-MM-dd")
        try {
            // dateString in yyyy-MM-dd format
            val localTime =
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString)
            println("dateString: $dateString")
            println("today.toString:$today")
            val todayShort = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(today)

            val todayTime = localTime.time - todayShort.time

            val daysBetween = Math.round(todayTime / 86_400_000.0)
            println("localTime: $localTime")
            println("localTime.time: ${localTime.time}")
            println("todayShort: $todayShort")
            println("todayShort.time: ${todayShort.time}")
            println("todayTime $today")
            println("daysBetween: $daysBetween")
            return daysBetween.toString()
        } catch (e: ParseException) {
            e.printStackTrace()
            return ""
        }
    }


    fun getDateMilliSeconds(dateTimestamp: Long): Long? {
        val cal1 = Calendar.getInstance()

        // The result always equals dateTimestamp * 1000; the Calendar passes the instant through
        // unchanged.
        val dateIn = java.util.Date(dateTimestamp * 1000)
        cal1.time = dateIn
        println("getDateMilliSecondseee")

        return cal1.timeInMillis

    }


    fun todayDateDefaultTimestamp(): Long {
        val cal1 = java.util.Calendar.getInstance()
        var timeInMillis: Long = 0
        // Returns seconds, matching the unit that the formatting methods take.
        timeInMillis = cal1.timeInMillis / 1000
        println("today  $timeInMillis")
        return timeInMillis
    }

    fun tillMaxDateTimestampDatePicker(): Long {
        val cal1 = java.util.Calendar.getInstance()
        var timeInMillis: Long = 0
        // Adds five calendar years in the default zone, so leap days are handled by Calendar
        // rather than by a fixed count of seconds.
        cal1.add(Calendar.YEAR, 5)
        timeInMillis = cal1.timeInMillis / 1000

        println("next year  $timeInMillis")
        return timeInMillis
    }

    fun getDayOfWeek(timestamp: Long): String {
        try {
            // The weekday is taken in the default zone, so near midnight the same timestamp can
            // fall on a different day in another zone.
            val cal = Calendar.getInstance(TimeZone.getDefault())
            cal.time = Date(timestamp * 1000)
            when (cal.get(Calendar.DAY_OF_WEEK)) {
                // The labels are fixed two-letter strings ending in a dot and do not follow the
                // locale.
                Calendar.MONDAY -> return "Mo."
                Calendar.TUESDAY -> return "Di."
                Calendar.WEDNESDAY -> return "Mi."
                Calendar.THURSDAY -> return "Do."
                Calendar.FRIDAY -> return "Fr."
                Calendar.SATURDAY -> return "Sa."
                Calendar.SUNDAY -> return "So."
            }
            return "Sa."

        } catch (e: Exception) {
            return e.toString()
        }
    }


    fun getDateOnlyDatePicker(timestamp: Long): String {
        try {
            val sdf = java.text.SimpleDateFormat("dd. MMM. yyyy", Locale.getDefault())
            val netDate = java.util.Date(timestamp * 1000)
            println("Locale.getDefault()   " + Locale.getDefault())

            val checkDotsWithDate: String

            // The literal dot after MMM doubles up in locales whose month abbreviation already
            // ends in a dot. The replace collapses ".." into one dot.
            if (sdf.format(netDate).contains("..")) {
                println("checkDotsWithDate.contains")
                checkDotsWithDate = sdf.format(netDate).replace("..", ".")
            } else {
                checkDotsWithDate = sdf.format(netDate)
            }
            return checkDotsWithDate
        } catch (e: Exception) {
            return e.toString()
        }
    }

    fun getTimeOnly(timestamp: Long): String {
        try {
            val sdf = java.text.SimpleDateFormat("HH:mm", Locale.getDefault())
            val netDate = java.util.Date(timestamp * 1000)
            println("Locale.getDefault()   " + Locale.getDefault())
            return sdf.format(netDate)
        } catch (e: Exception) {
            return e.toString()
        }
    }


    fun getDistanceBetween(latLon1: LatLng?, latLon2: LatLng?): String? {
        return if (latLon1 != null && latLon2 != null) {

            val result = FloatArray(1)
            // Location.distanceBetween writes the distance in meters into result[0].
            Location.distanceBetween(
                latLon1.latitude,
                latLon1.longitude,
                latLon2.latitude,
                latLon2.longitude,
                result
            )

            println("distance result[0]  ${result[0]}")

            // above 1000 m the distance is shown in km; decimal comma
            return if (result[0] > 1000) (round(
                (0.001 * result[0]),
                2
            ).toString() + " km").replace(".", ",") else (round(result[0].toDouble(), 1).toString() + " m").replace(
                ".",
                ","
            )

        } else null
    }

    fun getDistanceBetweenReDouble(latLon1: LatLng?, latLon2: LatLng?): Double? {
        return if (latLon1 != null && latLon2 != null) {
            val result = FloatArray(1)
            Location.distanceBetween(
                latLon1.latitude,
                latLon1.longitude,
                latLon2.latitude,
                latLon2.longitude,
                result
            )
            println("distance result[0]  ${result[0]}")
             // Returns the raw distance in meters. The result is null when either point is null.
             result[0].toDouble()
        } else null
    }

    fun pixelsToDps(context: Context, pixels: Int): Int {
        // densityDpi / 160 is the scale factor. At 480 dpi it is 3, so 300 px gives 100 dp,
        // rounded to the nearest whole number.
        return Math.round(pixels / (context.resources.displayMetrics.densityDpi / 160f))
    }

    fun round(value: Double, precision: Int): Double {
        // With a precision of 2 the scale is 100, so 1.2345 becomes 123.45, rounds to 123 and is
        // returned as 1.23.
        val scale = 10.0.pow(precision.toDouble()).toInt()
        return Math.round(value * scale).toDouble() / scale
    }

    fun userLocationReturn(location: String): List<String> {
        val stringList: MutableList<String> = ArrayList()
        // Matches unsigned numbers that contain a dot. Minus signs are not captured and integers
        // without a dot are skipped, so "-12.5, 3." gives "12.5" and "3.".
        val regex = "\\d+\\.\\d*"
        val pattern: Pattern = Pattern.compile(regex)
        val matcher: Matcher = pattern.matcher(location)
        while (matcher.find()) {
            println(matcher.group(0))
            stringList.add(matcher.group(0))
        }
        return stringList
    }


    fun dpsToPixels(activity: Activity, dps: Int): Int {
        // Multiplies by the display density, and toInt truncates. At density 2.625, 10 dp gives
        // 26.25, which becomes 26 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dps.toFloat(), activity.resources.displayMetrics
        ).toInt()
    }

    //set bottom Navigation theme color
    fun setNavMenuItemThemeColors(color: Int, navigation: BottomNavigationView) {
        //Setting default colors for menu item Text and Icon
        val defaultNavigationViewColor: Int = Color.parseColor(MainConfig().defaultGrayColor)
        // Color.parseColor throws IllegalArgumentException if the configured gray string is not a
        // valid color.
        val disableColor: Int = Color.parseColor(MainConfig().defaultGrayColor)

        //Defining ColorStateList for menu item Text
        val navigationViewColorStateList = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_pressed)
            ), intArrayOf(
                color,
                defaultNavigationViewColor, defaultNavigationViewColor, defaultNavigationViewColor, defaultNavigationViewColor
            )
        )
        //Defining ColorStateList for menu item Icon
        val navigationViewColorStateList1 = ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_enabled),
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_pressed)
            ), intArrayOf(
                color,
                disableColor,
                disableColor,
                disableColor,
                disableColor
            )
        )
        // ColorStateList uses the first state set that matches. A checked item therefore gets
        // color, and every other enabled item gets gray.
        navigation.itemTextColor = navigationViewColorStateList
        navigation.itemIconTintList = navigationViewColorStateList1
        navigation.setBackgroundColor(Color.WHITE)
    }


    fun md5(s: String): String {
        try {
            val md5 = "MD5"
            var p: Int
            var st: Int
            var en: Int
            p = 0
            st = 0
            // p is 0 while scanning forward from st and 1 while scanning back from en. The loop
            // skips characters at or below a space at both ends, so "  ab " leaves st=2 and en=3.
            en = s.length - 1
            // trim characters <= ' ' from both ends
            while (st <= en) {
                val c = s[if (p == 0) st else en]
                if (c > 32.toChar()) {
                    if (p == 0) p = 1 else break
                } else {
                    if (p == 0) st++ else en--
                }
            }
            // The digest covers only the trimmed text, so inputs that differ only in outer
            // whitespace hash to the same value.
            val s2 = s.subSequence(st, en + 1).toString()
            val digest = MessageDigest.getInstance(md5)
            digest.update(s2.toByteArray(Charset.forName("UTF-8")))
            val messageDigest = digest.digest()
            val hexString = StringBuffer()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF turns a signed byte into 0 to 255 before hex conversion. For
                // example, -1 becomes "ff" rather than a sign-extended value.
                val h = StringBuilder(Integer.toHexString(0xFF and aMessageDigest.toInt()))
                // Pads single hex digits, so byte 10 gives "0a" and the result is always 32
                // characters.
                while (h.length < 2) h.insert(0, "0")
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Reached only when the MD5 algorithm is unavailable. The empty string then stands for no
        // digest.
        return ""
    }


}
