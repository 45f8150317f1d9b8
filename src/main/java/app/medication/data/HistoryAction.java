/*
 * Names the kinds of change made to a medication's history.
 */
package app.medication.data;

public enum HistoryAction {
	Delete,
	LogPrevious,
	Modify,
	TakeNow,
	TakeFromNotification
}
