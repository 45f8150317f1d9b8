/*
 * Runnable that, once first run or posted, reruns its work every delayMillis on the main thread by
 * reposting itself after each run.
 */
package app.ratedialog;

import android.os.Handler;
import android.os.Looper;

import app.errors.AnalyticsService;
import app.errors.ErrorEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class RepeatingTask implements Runnable {
	public final long delayMillis;
	public final Function0<Unit> work;
	public Handler handler;
	
	public RepeatingTask(long delayMillis, Function0<Unit> work) {
		Intrinsics.checkNotNullParameter(work, "work");
		this.delayMillis = delayMillis;
		this.work = work;
		this.handler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public void run() {
		try {
			this.work.invoke();
		} catch (Exception e) {
			// A failing run is logged as timer_error and does not stop the repetition.
			AnalyticsService.INSTANCE.logError(ErrorEvent.timer_error, e);
		} finally {
			// Reposting in finally keeps the loop going even after a throw; stopping it takes
			// handler.removeCallbacks(this).
			this.handler.postDelayed(this, this.delayMillis);
		}
	}
}
