/*
 * Checks the Date class against fixed epoch-millisecond values by setting the JVM default time
 * zone to GMT+08:00 before each test and restoring the saved zone after it. Because of this,
 * local-field constructors, getters, setters and text output all resolve against a known offset;
 * two tests switch zones again for UTC cases. Results that depend on the clock are checked with
 * assertNow, which only requires the value to lie between two clock reads.
 */
package io.dcloud.uts

import java.text.ParseException
import java.util.TimeZone
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class DateTest {

    /**
     * Captured when the instance is built, so restoreZone can undo every zone change a test makes,
     * including the extra ones in utcFields and utcGetters.
     */
    private val savedZone = TimeZone.getDefault()

    // 2020-01-05T00:00:00Z, and local midnight of that day in GMT+08:00.
    private val jan5Utc = 1578182400000L
    private val jan5Local = 1578153600000L

    @BeforeEach
    fun setZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"))
    }

    @AfterEach
    fun restoreZone() {
        TimeZone.setDefault(savedZone)
    }

    /**
     * Reads the clock before and after the call, so a correct "current time" result must fall
     * inside that window, even if the clock ticks during the call.
     */
    private fun assertNow(call: () -> Number) {
        val before = System.currentTimeMillis()
        val value = call().toLong()
        val after = System.currentTimeMillis()
        assertTrue(value in before..after, "$value not in $before..$after")
    }

    @Test
    fun currentTime() {
        assertNow { Date().getTime() }
        assertNow { Date.now() }
    }

    @Test
    fun epochMilliseconds() {
        val date = Date(jan5Utc)
        assertEquals(jan5Utc, date.getTime())
        assertEquals(jan5Utc, date.valueOf())
        assertEquals(0L, date.setTime(0))
        assertEquals(0L, date.getTime())
        // The fraction is dropped, so 1.9 milliseconds becomes 1.
        assertEquals(1L, Date(1.9).getTime())
    }

    @Test
    fun parsing() {
        assertEquals(jan5Utc, Date("2020-01-05").getTime())
        // The zero-padded date-only form is read as UTC midnight, but the unpadded "2020-1-5" is
        // read as local midnight, eight hours earlier.
        assertEquals(jan5Local, Date.parse("2020-1-5"))
    }

    @Test
    fun twelveFormats() {
        val tenLocal = jan5Utc + 2 * 3600_000L
        val tenInGmt9 = jan5Utc + 3600_000L
        val formats = mapOf(
            "Jan 05, 2020" to jan5Local,
            "05 Jan 2020 10:00:00 GMT" to jan5Utc + 10 * 3600_000L,
            "2020-01-05T10:00:00" to tenLocal,
            "January 05, 2020 10:00:00" to tenLocal,
            "January 05, 20 10:00:00" to tenLocal,
            "January 05, 20 10:00" to tenLocal,
            "January 05, 20 10:00:00 GMT+09:00" to tenInGmt9,
            "January 05, 2020, 10:00:00 GMT+09:00" to tenInGmt9,
            "2020/01/05 10:00:00" to tenLocal,
            "2020-01-05" to jan5Utc,
            "2020-1-5" to jan5Local,
            "2020-01-05 10:00:00" to tenLocal,
            // surrounding blanks are trimmed before the format is chosen and read
            "  Jan 05, 2020 " to jan5Local
        )
        // The text is passed as the message, so a failure names the format that broke.
        for ((text, expected) in formats) {
            assertEquals(expected, Date(text).getTime(), text)
        }
    }

    @Test
    fun nullUnknownAndBadText() {
        assertNow { Date(null).getTime() }
        // Null and text that matches no known shape both fall back to the current time instead of
        // failing.
        assertNow { Date("not a date").getTime() }
        assertNow { Date.parse("2020.01.05") }
        // A text shaped like a month-name date with an unknown month must throw ParseException,
        // unlike the fallback above.
        assertThrows(ParseException::class.java) { Date("Foo 05, 2020") }
        assertThrows(ParseException::class.java) { Date.parse("Foo 05, 2020") }
    }

    @Test
    fun localFields() {
        // This is 2020-01-05T02:30:15.250Z, as isoText confirms, which is 10:30:15.250 at
        // GMT+08:00.
        assertEquals(1578191415250L, Date(2020, 0, 5, 10, 30, 15, 250).getTime())
    }

    @Test
    fun twoDigitYearsAndRollover() {
        // Years 0 to 99 in the constructor mean 1900 plus the year, while 100 is kept as is;
        // setFullYear(99) below does not apply this mapping.
        assertEquals(1900, Date(0, 0).getFullYear())
        assertEquals(1999, Date(99, 0).getFullYear())
        assertEquals(100, Date(100, 0).getFullYear())
        // Out-of-range fields roll over. Month 12 becomes January 2021, and day 0 of March becomes
        // February 29, 2020.
        assertEquals(1609430400000L, Date(2020, 12, 1).getTime())
        assertEquals(1582905600000L, Date(2020, 2, 0).getTime())
        assertEquals(jan5Local, Date(2020, 0, 4, 24).getTime())
        assertEquals(jan5Local - 1, Date(2020, 0, 5, 0, 0, 0, -1).getTime())

        // Setting February on January 31 gives February 31, which rolls to March 2 local midnight.
        assertEquals(1583078400000L, Date(2020, 0, 31).setMonth(1))
        assertEquals(1577721600000L, Date(2020, 0, 5).setDate(0))
        assertEquals(1609430400000L, Date(2020, 0, 1).setMonth(12))
        assertEquals(jan5Local, Date(2020, 0, 4).setHours(24))
        assertEquals(jan5Local, Date(2020, 0, 4, 23).setMinutes(60))
        assertEquals(jan5Local, Date(2020, 0, 4, 23, 59).setSeconds(60))
        assertEquals(jan5Local, Date(2020, 0, 4, 23, 59, 59).setMilliseconds(1000))
        val date = Date(2020, 0, 5)
        date.setFullYear(99)
        assertEquals(99, date.getFullYear())
    }

    @Test
    fun utcFields() {
        assertEquals(jan5Utc + 10 * 3600_000L, Date.UTC(2020, 0, 5, 10))
        // The result of Date.UTC must not depend on the default zone; 1593864000000 is
        // 2020-07-04T12:00Z.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        assertEquals(1593864000000L, Date.UTC(2020, 6, 4, 12))
        assertEquals(jan5Utc, Date.UTC(2020, 0, 5))
        val date = Date(2020, 6, 4, 12, isUTC = true)
        assertEquals("2020-07-04T12:00:00.000Z", date.toISOString())
        // With isUTC the fields are taken as UTC, so local hours in New York's summer offset of
        // minus four are 8.
        assertEquals(8, date.getHours())
    }

    @Test
    fun localGetters() {
        val date = Date(2020, 0, 5, 10, 30, 15, 250)
        assertEquals(5, date.getDate())
        assertEquals(0, date.getDay())
        assertEquals(2020, date.getFullYear())
        assertEquals(10, date.getHours())
        assertEquals(30, date.getMinutes())
        assertEquals(15, date.getSeconds())
        assertEquals(250, date.getMilliseconds())
        assertEquals(0, date.getMonth())
    }

    @Test
    fun utcGetters() {
        // A 45-minute offset makes every UTC field differ from its local counterpart, including
        // the minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:45"))
        // 2019-12-31T20:45:15.250Z, a Tuesday
        val date = Date(2020, 0, 1, 2, 30, 15, 250)
        assertEquals(31, date.getUTCDate())
        assertEquals(2, date.getUTCDay())
        assertEquals(2019, date.getUTCFullYear())
        assertEquals(20, date.getUTCHours())
        assertEquals(45, date.getUTCMinutes())
        assertEquals(15, date.getUTCSeconds())
        assertEquals(250, date.getUTCMilliseconds())
        assertEquals(11, date.getUTCMonth())
    }

    @Test
    fun localSetters() {
        val date = Date(2020, 0, 5, 10, 30, 15, 250)
        // Each setter changes one field, keeps the others and returns the new time, so each step
        // builds on the one before.
        assertEquals(1609813815250L, date.setFullYear(2021))
        assertEquals(1622860215250L, date.setMonth(5))
        assertEquals(1624156215250L, date.setDate(20))
        assertEquals(1624123815250L, date.setHours(1))
        assertEquals(1624122135250L, date.setMinutes(2))
        assertEquals(1624122123250L, date.setSeconds(3))
        assertEquals(1624122123004L, date.setMilliseconds(4))
        assertEquals(1624122123004L, date.getTime())
    }

    @Test
    fun localText() {
        val date = Date(2020, 0, 5, 10, 30, 15)
        // The zone suffix comes from the default zone set in setZone.
        assertEquals("Sun Jan 05 2020 10:30:15 GMT+0800", date.toString())
        assertEquals("Sun Jan 05 2020", date.toDateString())
        assertEquals("10:30:15 GMT+0800", date.toTimeString())
    }

    @Test
    fun isoText() {
        val date = Date(1578191415250L)
        assertEquals("2020-01-05T02:30:15.250Z", date.toISOString())
        assertEquals("2020-01-05T02:30:15.250Z", date.toJSON())
    }
}
