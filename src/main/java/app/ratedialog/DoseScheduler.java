/*
 * Decides from a dose history whether a time lies within 24 hours of the history's first entry,
 * and returns that entry's date-time together with the answer.
 */
package app.ratedialog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.Duration;
import org.threeten.bp.LocalDateTime;

import app.reminder.HistoryItem;

import java.util.List;

public final class DoseScheduler {
	public static final DoseScheduler INSTANCE = new DoseScheduler();
	
	private DoseScheduler() {
	}
	
	// Bit 2 of defaults means that the current time is used instead of the given one
	public static DayTimeResult planNextDose(DoseScheduler scheduler, List<HistoryItem> history, LocalDateTime time, int defaults) {
		if ((defaults & 2) != 0) {
			LocalDateTime now = LocalDateTime.now();
			Intrinsics.checkNotNullExpressionValue(now, "LocalDateTime.now()");
			time = now;
		}
		
		LocalDateTime earliestDueDateTime = scheduler.getEarliestDateTime(history);
		// Duration.between(first, time) must be at most 24 hours: a first entry at 08:00 and a
		// time of 07:00 the next day gives 23 hours, true; 09:00 gives 25 hours, false. A time
		// before the first entry gives a negative duration, also true. An empty history gives
		// false and null.
		DayTimeResult result = earliestDueDateTime != null ? new DayTimeResult(Duration.between(earliestDueDateTime, time).compareTo(Duration.ofHours(24L)) <= 0, earliestDueDateTime) : new DayTimeResult(false, null);
		return result;
	}
	
	public final LocalDateTime getEarliestDateTime(List<HistoryItem> historyItemList) {
		// Takes the list's first item, so the caller's ordering decides which entry counts as
		// earliest; a null or empty list gives null.
		return historyItemList != null && historyItemList.size() >= 1 ? CollectionsKt.first(historyItemList).dateTime : null;
	}
}
