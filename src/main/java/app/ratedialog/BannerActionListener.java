/*
 * Click handler for a banner's confirming button: it logs the given analytics event, hides the
 * banner through BannerHelper without animation, then runs the caller's callback.
 */
package app.ratedialog;

import app.errors.AnalyticsService;
import app.errors.EventName;
import com.sergivonavi.materialbanner.BannerInterface;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class BannerActionListener implements BannerInterface.OnClickListener {
	public final EventName analyticsEvent;
	public final Function0<Unit> onPositiveButton;
	
	public BannerActionListener(EventName analyticsEvent, Function0<Unit> onPositiveButton) {
		this.analyticsEvent = analyticsEvent;
		this.onPositiveButton = onPositiveButton;
	}
	
	@Override
	public final void onClick(BannerInterface banner) {
		AnalyticsService.INSTANCE.logEvent(this.analyticsEvent);
		// Hiding comes first and clears BannerHelper's reference, so a banner shown from the
		// callback is built afresh instead of reused.
		BannerHelper.INSTANCE.dismissBanner(false);
		this.onPositiveButton.invoke();
	}
}
