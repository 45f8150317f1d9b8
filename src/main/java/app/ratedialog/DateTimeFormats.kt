package app.ratedialog

import com.solnevio.TakeYourPills.App
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter

/** Display formats (the database codec is WeekDays.formatTime). */
object DateTimeFormats {
    /** The time of day in the device's 12 or 24 hour form. */
    fun formatTime(time: LocalDateTime): String = DateTimeFormatter.ofPattern(if (App.instance.is24HourFormat) "H:mm" else "h:mm a").format(time)
}

/** Kotlin reaches the static WeekDays.formatDateTimeShort through WeekDays.instance, as Java does. */
fun WeekDays.formatDateTimeShort(date: LocalDateTime): String = WeekDays.formatDateTimeShort(date)
