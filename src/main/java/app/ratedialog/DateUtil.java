package app.ratedialog;

import org.threeten.bp.LocalDateTime;

/**
 * WeekDays under the name the database code uses. Stored dates are epoch seconds.
 */
public final class DateUtil extends WeekDays {
	public static final DateUtil INSTANCE = new DateUtil();
	public static final DateUtil instance = INSTANCE;

	private DateUtil() {
	}

	public final LocalDateTime parseSqliteDate(long epochSeconds) {
		return instantToDateTime(epochSeconds);
	}
}
