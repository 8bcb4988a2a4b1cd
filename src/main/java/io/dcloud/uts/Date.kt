/*
 * Wraps one mutable java.util.Date instant and exposes it through methods whose numbering (0-based
 * month, Sunday as day 0) matches the ECMAScript Date object. Constructors and the companion
 * functions turn a timestamp, a text string or calendar fields into that instant. The String
 * constructor and parse share one regex-then-SimpleDateFormat path. Every getter and setter builds
 * a fresh Calendar, in the default time zone or in UTC for the UTC variants, and setters write the
 * changed instant back and return its epoch milliseconds. No calendar or formatter is kept between
 * calls, so javaDate is the only shared state.
 */
package io.dcloud.uts

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@Suppress("INAPPLICABLE_JVM_NAME")
class Date {

    /**
     * The single stored instant; every constructor assigns it and each setter replaces it with a
     * new Date object, so getters always read the latest value.
     */
    private var javaDate: java.util.Date

    constructor() {
        javaDate = java.util.Date()
    }

    /**
     * Fractional values are cut toward zero by toLong, so 1.9 becomes 1 ms after the epoch.
     */
    constructor(value: Number) {
        javaDate = java.util.Date(value.toLong())
    }

    /**
     * Null yields the current time. A trimmed string that matches none of the shapes below also
     * yields the current time rather than an error. ParseException is thrown only when a shape
     * matches but SimpleDateFormat still rejects the text, such as a three-letter word that is not
     * an English month name.
     */
    @Throws(ParseException::class)
    constructor(value: String?) {
        if (value == null) {
            javaDate = java.util.Date()
            return
        }
        val dateString = value.trim()

        // patterns are tried in order; the first match picks the parse format
        val shortMonthDayYear = Regex("""\w{3}\s\d{2},\s\d{4}""")
        val dayMonthYearHourMinuteSecondZone = Regex("""\d{2}\s\w{3}\s\d{4}\s\d{2}:\d{2}:\d{2}\s\w{3}""")
        val isoFormat = Regex("""\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}""")
        val monthDayYearHourMinuteSecond = Regex("""\w*\s\d{2},\s\d{4}\s\d{2}:\d{2}:\d{2}""")
        val monthDayTwoDigitYearHourMinuteSecond = Regex("""\w*\s\d{2},\s\d{2}\s\d{2}:\d{2}:\d{2}""")
        val monthDayTwoDigitYearHourMinute = Regex("""\w*\s\d{2},\s\d{2}\s\d{2}:\d{2}""")
        val monthDayTwoDigitYearHourMinuteSecondZone = Regex("""\w*\s\d{2},\s\d{2}\s\d{2}:\d{2}:\d{2}\s\D*\d{2}:\d{2}""")
        val monthDayYearHourMinuteSecondTimeZoneShort = Regex("""\w*\s\d{2},\s\d{4},\s\d{2}:\d{2}:\d{2}\s\D*\d{2}:\d{2}""")
        val slashYearMonthDayHourMinuteSecond = Regex("""\d{4}/\d{2}/\d{2}\s\d{2}:\d{2}:\d{2}""")
        val dashYearMonthDay = Regex("""\d{4}-\d{2}-\d{2}""")
        val dashYearOneOrTwoDigitMonthDay = Regex("""\d{4}-\d{1,2}-\d{1,2}""")
        val spaceYearMonthDayHourMinuteSecond = Regex("""\d{4}-\d{2}-\d{2} \d{2}:\d{2}:\d{2}""")

        // Each regex must match the whole string, so a date-only shape never catches a string that
        // also carries a time. For example, four digits, dash, two digits, dash, two digits, a
        // space and HH:mm:ss skips both dash branches and reaches the space branch at the end.
        javaDate = when {
            shortMonthDayYear.matches(dateString) -> {
                SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).parse(dateString)
            }
            dayMonthYearHourMinuteSecondZone.matches(dateString) -> {
                SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).parse(dateString)
            }
            isoFormat.matches(dateString) -> {
                // Formats built without a time zone read the fields in the default zone, and those
                // without a Locale use the default locale.
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateString)
            }
            monthDayYearHourMinuteSecond.matches(dateString) -> {
                SimpleDateFormat("MMMM dd, yyyy HH:mm:ss", Locale.ENGLISH).parse(dateString)
            }
            monthDayTwoDigitYearHourMinuteSecond.matches(dateString) -> {
                SimpleDateFormat("MMMM dd, yy HH:mm:ss", Locale.ENGLISH).parse(dateString)
            }
            monthDayTwoDigitYearHourMinute.matches(dateString) -> {
                SimpleDateFormat("MMMM dd, yy HH:mm", Locale.ENGLISH).parse(dateString)
            }
            monthDayTwoDigitYearHourMinuteSecondZone.matches(dateString) -> {
                SimpleDateFormat("MMMM dd, yy HH:mm:ss z", Locale.ENGLISH).parse(dateString)
            }
            monthDayYearHourMinuteSecondTimeZoneShort.matches(dateString) -> {
                SimpleDateFormat("MMMM dd, yyyy, HH:mm:ss z", Locale.ENGLISH).parse(dateString)
            }
            slashYearMonthDayHourMinuteSecond.matches(dateString) -> {
                SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateString)
            }
            dashYearMonthDay.matches(dateString) -> {
                // Only the strict two-digit dash form is read as midnight GMT. The same day
                // written with a one-digit month or day falls to the next branch and is read as
                // midnight in the default zone, so the two instants differ by the zone offset.
                SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("GMT") }.parse(dateString)
            }
            dashYearOneOrTwoDigitMonthDay.matches(dateString) -> {
                SimpleDateFormat("yyyy-MM-dd").parse(dateString)
            }
            spaceYearMonthDayHourMinuteSecond.matches(dateString) -> {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString)
            }
            else -> {
                java.util.Date()
            }
        }
    }

    /**
     * Values outside normal ranges are carried over by the lenient Calendar from getInstance, so
     * monthIndex 12 with day 1 lands on month 0, day 1 of the following year.
     */
    constructor(
        year: Number,
        monthIndex: Number,
        day: Number = 1,
        hours: Number = 0,
        minutes: Number = 0,
        seconds: Number = 0,
        milliseconds: Number = 0,
        isUTC: Boolean = false
    ) {
        // years 0..99 are taken as 1900..1999
        val twoDigitYearBase = 1900

        // Example: year 5 becomes 1905, while year 100 stays 100.
        val year = if (year.toInt() in 0..99) { twoDigitYearBase + year.toInt() } else { year.toInt() }

        // getInstance starts at the current moment, but every field from year down to millisecond
        // is set below, so no part of the current time survives.
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = monthIndex.toInt()
        calendar[Calendar.DATE] = day.toInt()
        calendar[Calendar.HOUR_OF_DAY] = hours.toInt()
        calendar[Calendar.MINUTE] = minutes.toInt()
        calendar[Calendar.SECOND] = seconds.toInt()
        calendar[Calendar.MILLISECOND] = milliseconds.toInt()

        // The fields were set as local time, and adding the zone and DST offsets moves the instant
        // so the same fields hold in UTC. With a +8 hour zone, 00:00 local is 16:00 UTC the day
        // before, and adding 8 hours gives 00:00 UTC.
        if (isUTC) {
            calendar.add(
                Calendar.MILLISECOND,
                calendar[Calendar.ZONE_OFFSET] + calendar[Calendar.DST_OFFSET]
            )
        }

        javaDate = calendar.time
    }

    companion object {

        /**
         * Epoch milliseconds of the current moment, read through a new Date.
         */
        @JvmName("now")
        fun now(): Number {
            return Date().javaDate.time
        }

        /**
         * Goes through the String constructor, so an unrecognised shape returns the current time's
         * milliseconds instead of throwing.
         */
        @JvmName("parse")
        @Throws(ParseException::class)
        fun parse(value: String): Number {
            return Date(value).javaDate.time
        }

        /**
         * Applies the same field rules as the component constructor, including the 0..99 to 1900s
         * mapping, but takes the fields as UTC and returns epoch milliseconds.
         */
        @JvmName("UTC")
        fun UTC(
            year: Number,
            monthIndex: Number,
            day: Number = 1,
            hours: Number = 0,
            minutes: Number = 0,
            seconds: Number = 0,
            milliseconds: Number = 0
        ): Number {
            return Date(year, monthIndex, day, hours, minutes, seconds, milliseconds, true).getTime()
        }
    }

    /**
     * Day of month, 1-based, in the default zone. Each UTC variant below differs from its local
     * twin only in building the Calendar on the UTC zone.
     */
    @JvmName("getDate")
    fun getDate(): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        return calendar[Calendar.DATE]
    }

    @JvmName("getUTCDate")
    fun getUTCDate(): Number {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = javaDate
        return calendar[Calendar.DATE]
    }

    /**
     * Calendar numbers SUNDAY as 1 through SATURDAY as 7, so subtracting 1 gives Sunday 0 and
     * Saturday 6.
     */
    @JvmName("getDay")
    fun getDay(): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        return calendar[Calendar.DAY_OF_WEEK] - 1
    }

    @JvmName("getUTCDay")
    fun getUTCDay(): Number {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = javaDate
        return calendar[Calendar.DAY_OF_WEEK] - 1
    }

    @JvmName("getFullYear")
    fun getFullYear(): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        return calendar[Calendar.YEAR]
    }

    @JvmName("getUTCFullYear")
    fun getUTCFullYear(): Number {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = javaDate
        return calendar[Calendar.YEAR]
    }

    /**
     * HOUR_OF_DAY gives 0..23, not the 12-hour HOUR field.
     */
    @JvmName("getHours")
    fun getHours(): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        return calendar[Calendar.HOUR_OF_DAY]
    }

    @JvmName("getUTCHours")
    fun getUTCHours(): Number {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = javaDate
        return calendar[Calendar.HOUR_OF_DAY]
    }

    @JvmName("getMilliseconds")
    fun getMilliseconds(): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        return calendar[Calendar.MILLISECOND]
    }

    @JvmName("getUTCMilliseconds")
    fun getUTCMilliseconds(): Number {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = javaDate
        return calendar[Calendar.MILLISECOND]
    }

    @JvmName("getMinutes")
    fun getMinutes(): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        return calendar[Calendar.MINUTE]
    }

    @JvmName("getUTCMinutes")
    fun getUTCMinutes(): Number {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = javaDate
        return calendar[Calendar.MINUTE]
    }

    /**
     * Calendar months are 0-based, so January returns 0, the same numbering that the constructor's
     * monthIndex takes.
     */
    @JvmName("getMonth")
    fun getMonth(): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        return calendar[Calendar.MONTH]
    }

    @JvmName("getUTCMonth")
    fun getUTCMonth(): Number {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = javaDate
        return calendar[Calendar.MONTH]
    }

    @JvmName("getSeconds")
    fun getSeconds(): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        return calendar[Calendar.SECOND]
    }

    @JvmName("getUTCSeconds")
    fun getUTCSeconds(): Number {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        calendar.time = javaDate
        return calendar[Calendar.SECOND]
    }

    @JvmName("getTime")
    fun getTime(): Number {
        return javaDate.time
    }

    /**
     * Returns the same value as getTime.
     */
    @JvmName("valueOf")
    fun valueOf(): Number {
        return javaDate.time
    }

    /**
     * Fields not named keep their default-zone values. The lenient Calendar rolls overflow into
     * neighbouring fields, so setDate(0) gives the last day of the previous month and setDate(32)
     * in a 31-day month gives the 1st of the next. The same carrying applies to the setters below;
     * for example, setHours(24) moves to hour 0 of the next day.
     */
    @JvmName("setDate")
    fun setDate(date: Number): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        calendar[Calendar.DATE] = date.toInt()
        javaDate = calendar.time
        return javaDate.time
    }

    @JvmName("setFullYear")
    fun setFullYear(year: Number): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        calendar[Calendar.YEAR] = year.toInt()
        javaDate = calendar.time
        return javaDate.time
    }

    @JvmName("setHours")
    fun setHours(hours: Number): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        calendar[Calendar.HOUR_OF_DAY] = hours.toInt()
        javaDate = calendar.time
        return javaDate.time
    }

    @JvmName("setMilliseconds")
    fun setMilliseconds(milliseconds: Number): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        calendar[Calendar.MILLISECOND] = milliseconds.toInt()
        javaDate = calendar.time
        return javaDate.time
    }

    @JvmName("setMinutes")
    fun setMinutes(minutes: Number): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        calendar[Calendar.MINUTE] = minutes.toInt()
        javaDate = calendar.time
        return javaDate.time
    }

    /**
     * The day of month is kept, so a 31st moved into a 30-day month rolls forward to the 1st of
     * the month after.
     */
    @JvmName("setMonth")
    fun setMonth(month: Number): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        calendar[Calendar.MONTH] = month.toInt()
        javaDate = calendar.time
        return javaDate.time
    }

    @JvmName("setSeconds")
    fun setSeconds(seconds: Number): Number {
        val calendar = Calendar.getInstance()
        calendar.time = javaDate
        calendar[Calendar.SECOND] = seconds.toInt()
        javaDate = calendar.time
        return javaDate.time
    }

    /**
     * Replaces the instant outright without a Calendar, and fractional input is cut toward zero.
     */
    @JvmName("setTime")
    fun setTime(time: Number): Number {
        javaDate = java.util.Date(time.toLong())
        return javaDate.time
    }

    @JvmName("toString")
    override fun toString(): String {
        // Date-time and zone are formatted separately so that the colon removal below touches only
        // the zone text, not the HH:mm:ss colons. A zone printed as GMT+08:00 becomes GMT+0800.
        val dateTimePattern = "E MMM dd yyyy HH:mm:ss"
        val timeZonePattern = " z"

        val dateTimeFormat = SimpleDateFormat(dateTimePattern, Locale.ENGLISH)
        val timeZoneFormat = SimpleDateFormat(timeZonePattern, Locale.ENGLISH)

        return dateTimeFormat.format(javaDate) + timeZoneFormat.format(javaDate).replace(":", "")
    }

    /**
     * Uses the default zone with English weekday and month abbreviations, and has no time part.
     */
    @JvmName("toDateString")
    fun toDateString(): String {
        val dateFormat = SimpleDateFormat("E MMM dd yyyy", Locale.ENGLISH)
        return dateFormat.format(javaDate)
    }

    /**
     * Both parts are formatted in UTC, so the literal Z suffix is accurate. For example, 1500 ms
     * after the epoch gives a time part of 00:00:01.500.
     */
    @JvmName("toISOString")
    fun toISOString(): String {
        val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val isoTimeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return isoDateFormat.format(javaDate) + "T" + isoTimeFormat.format(javaDate) + "Z"
    }

    /**
     * Builds the same string as toISOString.
     */
    @JvmName("toJSON")
    fun toJSON(): String {
        val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val isoTimeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }
        return isoDateFormat.format(javaDate) + "T" + isoTimeFormat.format(javaDate) + "Z"
    }

    /**
     * Uses the same zone handling as toString, without the date part.
     */
    @JvmName("toTimeString")
    fun toTimeString(): String {
        val hmsPattern = "HH:mm:ss"
        val timeZonePattern = " z"

        val timeFormat = SimpleDateFormat(hmsPattern, Locale.ENGLISH)
        val timeZoneFormat = SimpleDateFormat(timeZonePattern, Locale.ENGLISH)

        return timeFormat.format(javaDate) + timeZoneFormat.format(javaDate).replace(":", "")
    }
}
