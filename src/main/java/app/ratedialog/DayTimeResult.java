/*
 * Mutable pair returned by DoseScheduler: whether a time falls within the window, and the dose
 * date-time, null when there is none.
 */
package app.ratedialog;

import org.threeten.bp.LocalDateTime;

public final class DayTimeResult {
	public boolean withinWindow;
	public LocalDateTime nextDateTime;
	
	public DayTimeResult(boolean withinWindow, LocalDateTime nextDateTime) {
		this.withinWindow = withinWindow;
		this.nextDateTime = nextDateTime;
	}
}
