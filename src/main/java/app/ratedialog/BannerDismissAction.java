/*
 * Click handler for a banner's declining button: it logs the given analytics event and hides the
 * banner at once through BannerHelper, with no further callback.
 */
package app.ratedialog;

import app.errors.AnalyticsService;
import app.errors.EventName;
import com.sergivonavi.materialbanner.BannerInterface;

public final class BannerDismissAction implements BannerInterface.OnClickListener {
	public final EventName analyticsEvent;
	
	public BannerDismissAction(EventName analyticsEvent) {
		this.analyticsEvent = analyticsEvent;
	}
	
	@Override
	public final void onClick(BannerInterface banner) {
		AnalyticsService.INSTANCE.logEvent(this.analyticsEvent);
		BannerHelper.INSTANCE.dismissBanner(false);
	}
}
