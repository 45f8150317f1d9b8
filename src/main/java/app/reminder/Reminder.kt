/*
 * Holds one reminder's schedule and turns it into concrete dose times. occursOn decides whether a
 * date is within the start and end range and matches the day rule: every dayInterval days, the set
 * week days, or every day. triggersOn builds on occursOn to list a date's TriggerTime copies, and
 * caches that list per date. For XTimesADay the list is the fixed set of entries; otherwise it is
 * slots spaced interval minutes apart. nextTriggerTime finds the next slot after a given moment,
 * using the same slot arithmetic and index wrapping as triggersOn. describe renders the day rule
 * as text, while copy, equals and hashCode treat the reminder as a value whose triggerTimes are
 * compared in order.
 */
package app.reminder

import app.ratedialog.WeekDays
import app.errors.AnalyticsService
import app.errors.ErrorEvent
import com.solnevio.TakeYourPills.App
import com.solnevio.TakeYourPills.R
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

/**
 * reminderId and startDate have no default. For every frequency other than XTimesADay,
 * triggerTimes[0] gives the time of day on startDate from which the interval rhythm is counted, so
 * the list must not be empty then.
 */
class Reminder @JvmOverloads constructor(
        @JvmField var reminderId: Long,
        @JvmField var frequency: IntervalType = IntervalType.XTimesADay,
        @JvmField var interval: Int = 0,
        @JvmField var dayInterval: Int = 0,
        @JvmField var maxOccurrences: Int = 0,
        @JvmField var startDate: LocalDate,
        @JvmField var endDate: LocalDate? = null,
        @JvmField var triggerDays: DaysOfWeek = DaysOfWeek(0),
        @JvmField var notificationType: ReminderKind = ReminderKind.Notification,
        @JvmField var lastNotified: LocalDateTime? = null,
        @JvmField val triggerTimes: MutableList<TriggerTime> = mutableListOf()) {
    /**
     * Filled by triggersOn and returned again for the same date (cachedDate) until reset to
     * null. copy() does not carry it over and equals ignores it.
     */
    var cachedTriggers: List<TriggerTime>? = null
    /**
     * The date that cachedTriggers belongs to; a call for any other date rebuilds the list.
     */
    private var cachedDate: LocalDate? = null

    /**
     * Precedence is fixed: EveryXHours always gets the everyDay text, then a non-empty triggerDays
     * set wins, then a nonzero dayInterval, else everyDay. The suffix naming the short start date
     * is added only while startDate is still in the future.
     */
    fun describe(): String {
        val app = App.instance.applicationContext
        var fromDateTime = ""
        if (startDate > LocalDate.now()) {
            fromDateTime += " " + app.getString(R.string.reminder_description_from, WeekDays.instance.formatDateShort(startDate))
        }

        if (frequency == IntervalType.EveryXHours) {
            return app.getString(R.string.reminder_description_everyDay) + fromDateTime
        }
        val triggerDaysToShow = triggerDays
        if (triggerDaysToShow.bits != 0) {
            return DaysOfWeek.formatDays(triggerDaysToShow, true, 0) + fromDateTime
        }
        else if (dayInterval != 0) {
            return app.getString(R.string.reminder_description_everyXDays, dayInterval) + fromDateTime
        } else {
            return app.getString(R.string.reminder_description_everyDay) + fromDateTime
        }
    }

    val isActive: Boolean
        get() {
            // endDate is exclusive, so a reminder ending today is already inactive; this matches
            // the date >= endDate check in occursOn.
            return endDate == null || LocalDateTime.now().toLocalDate() < endDate!!
        }

    /**
     * Checks run in order: a date before startDate or on or after endDate gives false. A nonzero
     * dayInterval then decides alone, so triggerDays is ignored; without it, an empty day set
     * means every day. Example: start on the 1st, dayInterval 3, date the 7th gives 6 % 3 = 0, so
     * true; the 8th gives 7 % 3 = 1, so false.
     */
    fun occursOn(date: LocalDate): Boolean {
        if (startDate > date) {
            return false
        }

        if (endDate != null && date >= endDate!!) {
            return false
        }

        if (dayInterval != 0) {
            return (Duration.between(startDate.atStartOfDay(), date.atStartOfDay()).toDays() % dayInterval) == 0L
        }

        if (triggerDays.bits == 0) {
            return true
        }
        if (triggerDays.includesDay(date.dayOfWeek)) {
            return true
        }
        return false
    }

    /**
     * Dates rejected by occursOn get an empty list, so the slot arithmetic below never sees a date
     * before startDate. The same list instance is returned to every caller for that date.
     */
    fun triggersOn(date: LocalDate): List<TriggerTime> {
        if (cachedTriggers == null || cachedDate != date) {
            cachedDate = date
            if(!occursOn(date)) {
                cachedTriggers = mutableListOf()
                return cachedTriggers!!
            }
            val list = mutableListOf<TriggerTime>()

            // Every entry fires on each occurring day; the copies keep the stored entries
            // untouched.
            if(frequency == IntervalType.XTimesADay) {
                for (triggerTime in triggerTimes) {
                    list.add(triggerTime.copy())
                }
            } else {
                var index = 0
                var nextTime: LocalDateTime
                val startDateTime = LocalDateTime.of(startDate, triggerTimes[0].getLocalTime())

                // On startDate itself the rhythm starts at the first entry's time rather than at
                // midnight.
                if(Duration.between(startDate.atStartOfDay(), date.atStartOfDay()).toDays() == 0L) {
                    nextTime = startDateTime
                } else {
                    // first slot of the hourly rhythm on that day
                    val remainingHours = Duration.between(startDateTime, date.atStartOfDay()).toMinutes().toDouble()
                    // Start 08:00, interval 300 minutes, next day: 960 minutes have passed,
                    // 960 % 300 = 60, so the first slot is 300 - 60 = 240 minutes after midnight (04:00).
                    val hourDiff = remainingHours % interval.toDouble()
                    // A hourDiff of exactly 0 means a slot falls at midnight itself.
                    val remainder = if (hourDiff == 0.0) 0L else (interval - hourDiff).toLong()

                    nextTime = date.atStartOfDay().plusMinutes(remainder)
                }

                // Walks the day in interval-minute steps until a slot spills into the next day;
                // interval must be positive for this loop to end. Example: start 08:00 with
                // interval 300 on startDate gives 08:00, 13:00, 18:00 and 23:00 with entries 0 to
                // 3, then 04:00 the next day stops the loop.
                while (true) {
                    if(nextTime.toLocalDate() == date) {
                        // Each slot on the date takes the next triggerTimes entry, in list order.
                        // The index wraps as in nextTriggerTime.
                        val triggerTime = triggerTimes[index % triggerTimes.size].copy()
                        triggerTime.setDateTime(nextTime)
                        list.add(triggerTime)
                        nextTime = nextTime.plusMinutes(interval.toLong())
                        index++
                    } else {
                        break
                    }
                }
            }
            cachedTriggers = list
        }
        return cachedTriggers!!
    }

    /**
     * Every branch needs at least one triggerTimes entry: the first branch applies !! to the
     * earliest candidate found, and the others read triggerTimes[0] or first().
     */
    fun nextTriggerTime(currentTime: LocalDateTime = LocalDateTime.now()): TriggerTime {
        if(frequency == IntervalType.XTimesADay) {
            if(dayInterval == 0) {
                var nextTrigger: TriggerTime? = null
                for (triggerTime in triggerTimes) {
                    val triggerTimeDate = LocalDateTime.of(startDate, triggerTime.getLocalTime())
                    var firstTrigger = triggerTimeDate
                    // Jumps a past anchor forward by whole days past currentTime. Example: anchor
                    // Jan 1 09:00 and now Jan 5 10:00 is 4 days 1 hour, truncated to 4, giving Jan
                    // 6 09:00; at Jan 5 08:00 it is 3 days, giving Jan 5 09:00.
                    if (triggerTimeDate < currentTime) {
                        val days = Duration.between(triggerTimeDate, currentTime).toDays()
                        firstTrigger = firstTrigger.plusDays(days + 1)
                    }
                    val nextTriggerTry = triggerDays.nextMatchingDate(firstTrigger)
                    // Keeps the earliest candidate across all entries; on a tie, the earlier entry
                    // in the list stays.
                    if (nextTrigger == null || nextTriggerTry < nextTrigger.dateTime) {
                        nextTrigger = triggerTime.copy(nextTriggerTry)
                    }
                }
                return nextTrigger!!
            } else {
                val currentDays = Duration.between(startDate.atStartOfDay(), currentTime.toLocalDate().atStartOfDay()).toDays()
                val currentDiff = currentDays % dayInterval
                // Before startDate this is the distance to startDate, on an occurrence day it is
                // 0, otherwise it is the rest of the cycle. Example: start Jan 1, dayInterval 3,
                // today Jan 5 gives 4 days and 4 % 3 = 1, so 2 days, landing on Jan 7.
                var daysTillNext = if (currentDays < 0) (-1 * currentDays) else if (currentDiff == 0L) 0L else (dayInterval - currentDiff)

                val nextTriggerTime = if (currentDiff == 0L && currentDays >= 0) {
                    val timeToday = currentTime.toLocalTime()

                    // Takes the first entry in list order whose time is later than now, which is
                    // the soonest only if triggerTimes is sorted by time.
                    triggerTimes.firstOrNull { t -> t.getLocalTime() > timeToday } ?: run {
                        // no time left today, so move on to the next occurrence
                        daysTillNext = dayInterval.toLong()
                        triggerTimes.first()
                    }
                } else {
                    (triggerTimes.first())
                }

                val nextTrigger = nextTriggerTime.copy(nextTriggerTime.dateTime)
                // Replaces only the date part and keeps the entry's time of day, so the result
                // lands on today plus daysTillNext.
                nextTrigger.dateTime = nextTrigger.dateTime.with(currentTime.toLocalDate().plusDays(daysTillNext))
                return nextTrigger
            }

        }  else {
            // For interval reminders the day comes from triggerDays.nextMatchingDate; the first
            // slot of that day is then found as in triggersOn.
            val nextDate = triggerDays.nextMatchingDate(currentTime)
            val nextDay = nextDate.toLocalDate()
            var startingDate = LocalDateTime.of(startDate, triggerTimes[0].getLocalTime())
            if (Duration.between(startDate.atStartOfDay(), nextDay.atStartOfDay()).toDays() != 0L) {
                // first slot of the hourly rhythm on that day
                val dayStart = nextDay.atStartOfDay()
                val remainingHours = Duration.between(startingDate, dayStart).toMinutes().toDouble()
                val hourDiff = remainingHours % interval.toDouble()
                startingDate = dayStart.plusMinutes(if (hourDiff != 0.0) (interval - hourDiff).toLong() else 0L)
            }

            var index = 0
            // Steps past nextDate while index counts the steps, so index matches the one
            // triggersOn gives this slot. Example: first slot 04:00, interval 300 and nextDate
            // 10:00: 04:00 and 09:00 are passed, giving index 2 and slot 14:00.
            while (startingDate <= nextDate) {
                startingDate = startingDate.plusMinutes(interval.toLong())
                index++
            }
            // A slot pushed onto the following day is that day's first slot, so its entry is index
            // 0.
            if (startingDate.toLocalDate() > nextDay) {
                index = 0
            }
            // More slots than entries is logged, then wrapped like the index % size in triggersOn,
            // so an existing entry is still returned.
            if (index >= triggerTimes.size) {
                AnalyticsService.logError(ErrorEvent.get_next_trigger_time,
                        Exception("Invalid trigger time index triggerTimesCount:${triggerTimes.size}, interval: $interval, startDateTime: ${LocalDateTime.of(startDate, triggerTimes[0].getLocalTime())}"))
                index %= triggerTimes.size
            }
            val nextTrigger = triggerTimes[index].copy()
            nextTrigger.setDateTime(startingDate)
            return nextTrigger
        }
    }

    /**
     * triggerTimes defaults to a list of copies, so editing the copy's entries leaves this
     * reminder's entries untouched; triggerDays and the other references are passed as they are.
     */
    @JvmOverloads fun copy(reminderId: Long = this.reminderId,
             frequency: IntervalType = this.frequency,
             interval: Int = this.interval,
             dayInterval: Int = this.dayInterval,
             maxOccurrences: Int = this.maxOccurrences,
             startDate: LocalDate = this.startDate,
             endDate: LocalDate? = this.endDate,
             triggerDays: DaysOfWeek = this.triggerDays,
             notificationType: ReminderKind = this.notificationType,
             lastNotified: LocalDateTime? = this.lastNotified,
             triggerTimes: MutableList<TriggerTime> = this.triggerTimes.mapTo(mutableListOf()) { it.copy() }): Reminder {
        return Reminder(reminderId, frequency, interval, dayInterval, maxOccurrences, startDate, endDate,
                triggerDays, notificationType, lastNotified, triggerTimes)
    }

    /**
     * triggerTimes must match element by element in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Reminder) {
            return false
        }
        // reminderId is not compared
        return frequency == other.frequency
                && interval == other.interval
                && dayInterval == other.dayInterval
                && maxOccurrences == other.maxOccurrences
                && startDate == other.startDate
                && endDate == other.endDate
                && triggerDays == other.triggerDays
                && notificationType == other.notificationType
                && lastNotified == other.lastNotified
                && triggerTimes.toTypedArray().contentEquals(other.triggerTimes.toTypedArray())
    }

    /** From the fields that equals compares, so equal reminders hash alike. */
    override fun hashCode() = listOf(frequency, interval, dayInterval, maxOccurrences, startDate, endDate,
            triggerDays, notificationType, lastNotified, triggerTimes).hashCode()
}
