package pers.dpal.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Time helpers. Dates picked for door-lock invitations use the pattern "yyyy年MM月dd日HH:mm".
 */
object DateUtils {

    private const val PICK_PATTERN = "yyyy年MM月dd日HH:mm"

    /** Now in seconds since the epoch. */
    fun timeStamp(): String = (System.currentTimeMillis() / 1000).toString()

    /** Two digits, e.g. 7 -> "07". */
    fun generateSerialNo(number: Int): String = String.format(Locale.US, "%02d", number)

    /** Seconds as "HH:mm:ss", e.g. 3725 -> "01:02:05". */
    fun cal(second: Int): String =
        generateSerialNo(second / 3600) + ":" + generateSerialNo(second % 3600 / 60) + ":" + generateSerialNo(second % 60)

    /** An interval in minutes as shown to the user: "30" -> "30分钟", "240" -> "4小时". */
    fun getHour(minutes: String): String {
        val m = minutes.toIntOrNull() ?: return minutes
        return if (m < 60) "${m}分钟" else "${m / 60}小时"
    }

    /** "2023-5-7" or "2023-05-07" to the date at 00:00. */
    fun strToDate(str: String): Date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(str)!!

    /** A picked time ("yyyy年MM月dd日HH:mm") as milliseconds since the epoch, in a String. */
    fun dateToStamp(date: String): String = getTime2(date).toString()

    /** Now plus 24 hours as "yyyy年MM月dd日HH:mm". */
    fun TimeOneDay(): String =
        SimpleDateFormat(PICK_PATTERN, Locale.CHINA).format(Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L))

    /** A picked time ("yyyy年MM月dd日HH:mm") as milliseconds, for comparing two picks. */
    fun getTime2(date: String): Long = SimpleDateFormat(PICK_PATTERN, Locale.CHINA).parse(date)!!.time
}
