/*
 * Holds statistics screen state: the selected index, whether data exists, the start and end
 * labels, and per-period current dates.
 */
package app.medication.data;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDate;

public final class StatisticsViewModel extends ViewModel {
	
	public int selectedIndex;
	
	public boolean hasData;
	
	public String endLabel;
	
	public String startLabel;
	
	public enum Period {
		
		Week,
		Month,
		Year;
		
		Period() {
			// Set once when the enum loads; every user of a constant shares this mutable date.
			final LocalDate today = LocalDate.now();
			Intrinsics.checkNotNullExpressionValue(today, "LocalDate.now()");
			this.currentDate = today;
		}
		
		public LocalDate currentDate;
	}
}
