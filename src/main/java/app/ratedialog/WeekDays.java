/*
 * Date and time helpers on the threeten backport, plus localized day-name lists. localizedDayNames
 * builds seven DayLabel pairs rotated to the app locale's first day of the week. fullDayNames and
 * shortDayNames compute those lists once, on first access through DayNamesProvider, and keep them,
 * so a later locale change is not reflected. formatTime and instantToDateTime convert between
 * local date-times and epoch seconds in the system default zone, and the other methods compare
 * dates or format them in short localized styles.
 */
package app.ratedialog;

import com.solnevio.TakeYourPills.App;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WeekDays {
	public static final WeekDays INSTANCE = new WeekDays();
	public static final WeekDays instance = INSTANCE;
	/**
	 * A Kotlin Lazy holding a List of DayLabel, filled by DayNamesProvider.FULL on the first
	 * access to its value.
	 */
	public static final Lazy fullDayNames =
			LazyKt.lazy(WeekDays.DayNamesProvider.FULL);
	public static final Lazy shortDayNames =
			LazyKt.lazy(WeekDays.DayNamesProvider.SHORT);
	
	WeekDays() {
	}
	
	// Day names ordered so that the locale's first day of the week comes first
	public static final List<DayLabel> localizedDayNames(WeekDays weekDays, TextStyle textStyle) {
		Locale locale = App.getInstance().getLocale();
		WeekFields weekFields = WeekFields.of(locale);
		DayOfWeek firstDayOfWeek = weekFields.getFirstDayOfWeek();
		DayOfWeek[] days = DayOfWeek.values();
		// DayOfWeek.values() runs from Monday to Sunday, so a locale starting on Sunday gives
		// firstIndex 6 and the list Sunday, Monday, …, Saturday; a Monday-first locale gives 0 and
		// the natural order.
		int firstIndex = ArraysKt.indexOf(days, firstDayOfWeek);
		ArrayList<DayLabel> list = new ArrayList<>();
		int length = days.length;
		// The two loops rotate the array: first from firstIndex to the end, then the days before
		// it, yielding all seven days.
		for (int index = firstIndex; index < length; index++) {
			DayOfWeek day = days[index];
			String displayName = day.getDisplayName(textStyle, locale);
			list.add(new DayLabel(day, displayName));
		}
		for (int index = 0; index < firstIndex; index++) {
			DayOfWeek day = days[index];
			String displayName = day.getDisplayName(textStyle, locale);
			list.add(new DayLabel(day, displayName));
		}
		return list;
	}
	
	/**
	 * Compares only the date parts: 23:59 is before the next day's date, while any time on the
	 * same date is not.
	 */
	public final boolean isDateBeforeDate(LocalDateTime dateTime, LocalDate date) {
		Intrinsics.checkNotNullParameter(dateTime, "dateTime");
		Intrinsics.checkNotNullParameter(date, "date");
		LocalDate d1 = dateTime.toLocalDate();
		Intrinsics.checkNotNull(d1);
		return d1.isBefore(date);
	}
	
	/**
	 * Compares the date part against today by the system clock and zone, so any earlier time today
	 * does not count as before today.
	 */
	public final boolean isDateTimeBeforeToday(LocalDateTime date) {
		Intrinsics.checkNotNullParameter(date, "date");
		LocalDate localDate = date.toLocalDate();
		Intrinsics.checkNotNull(localDate);
		return localDate.isBefore(LocalDate.now());
	}
	
	/**
	 * Reads back the epoch-second form that formatTime writes, as a local date-time in the system
	 * default zone; values written under another zone come back shifted.
	 */
	public final LocalDateTime instantToDateTime(long epochSeconds) {
		Instant instant = Instant.ofEpochSecond(epochSeconds, 0L);
		ZoneId zone = ZoneId.systemDefault();
		LocalDateTime ofInstant = LocalDateTime.ofInstant(instant, zone);
		Intrinsics.checkNotNullExpressionValue(ofInstant, "LocalDateTime.ofInstant(\u2026, ZoneId.systemDefault())");
		return ofInstant;
	}
	
	public final String formatTime(LocalDateTime time) {
		Intrinsics.checkNotNullParameter(time, "time");
		// The database form: epoch seconds of the local time in the default zone, as
		// instantToDateTime reads them back.
		return String.valueOf(time.atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	public final boolean isToday(LocalDate date) {
		return date.isEqual(LocalDate.now());
	}

	/**
	 * True for any time of day on the given date.
	 */
	public final boolean isOnDate(LocalDateTime dateTime, LocalDate date) {
		return dateTime.toLocalDate().isEqual(date);
	}
	
	public final boolean isDateBeforeToday(LocalDate date) {
		Intrinsics.checkNotNullParameter(date, "date");
		return date.isBefore(LocalDate.now());
	}
	
	/**
	 * Uses the formatter's default locale, which may differ from the app locale used for the day
	 * names.
	 */
	public final String formatDateShort(LocalDate date) {
		Intrinsics.checkNotNullParameter(date, "date");
		String formatted = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(date);
		Intrinsics.checkNotNullExpressionValue(formatted, "DateTimeFormatter.ofLoca\u2026Style.SHORT).format(date)");
		return formatted;
	}
	
	/**
	 * Formats only the time of day in the short localized style and drops the date part.
	 */
	public static String formatDateTimeShort(LocalDateTime date) {
		Intrinsics.checkNotNullParameter(date, "date");
		String formatted = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).format(date);
		Intrinsics.checkNotNullExpressionValue(formatted, "DateTimeFormatter.ofLoca\u2026Style.SHORT).format(date)");
		return formatted;
	}
	
	/**
	 * Returns null for null, and otherwise the epoch-second string from formatTime.
	 */
	public final String formatTimeOrNull(LocalDateTime time) {
		return time == null ? null : formatTime(time);
	}
	
	/**
	 * A Function0 whose kind picks the text style, 0 for full names and 1 for short ones; any
	 * other kind throws a NullPointerException through throw null.
	 */
	public static final class DayNamesProvider extends Lambda<List<? extends DayLabel>> implements Function0<List<? extends DayLabel>> {
		public static final WeekDays.DayNamesProvider FULL = new WeekDays.DayNamesProvider(0);
		
		public static final WeekDays.DayNamesProvider SHORT = new WeekDays.DayNamesProvider(1);
		
		public final int kind;
		
		public DayNamesProvider(int kind) {
			super(0);
			this.kind = kind;
		}
		
		@Override
		public List<WeekDays.DayLabel> invoke() {
			List<WeekDays.DayLabel> dayNames;
			switch(this.kind) {
			case 0:
				dayNames = WeekDays.localizedDayNames(WeekDays.INSTANCE, TextStyle.FULL);
				break;
			case 1:
				dayNames = WeekDays.localizedDayNames(WeekDays.INSTANCE, TextStyle.SHORT);
				break;
			default:
				throw null;
			}
			
			return dayNames;
		}
	}
	
	/**
	 * Pairs a day with its localized name, as built by localizedDayNames.
	 */
	public static final class DayLabel {
		public final DayOfWeek dayOfWeek;
		public final String displayName;
		
		public DayLabel(DayOfWeek dayOfWeek, String displayName) {
			Intrinsics.checkNotNullParameter(dayOfWeek, "dayOfWeek");
			Intrinsics.checkNotNullParameter(displayName, "displayName");
			this.dayOfWeek = dayOfWeek;
			this.displayName = displayName;
		}
	}
}
