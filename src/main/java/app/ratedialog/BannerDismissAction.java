package app.ratedialog;

import app.errors.AnalyticsService;
import app.errors.EventName;

/**
 * Logs its event, then removes the banner without animation.
 */
public final class BannerDismissAction implements c.f.a.d.a {
	public final EventName analyticsEvent;
	
	public BannerDismissAction(EventName analyticsEvent) {
		this.analyticsEvent = analyticsEvent;
	}
	
	@Override
	public final void a(c.f.a.d banner) {
		AnalyticsService.INSTANCE.logEvent(this.analyticsEvent);
		BannerHelper.INSTANCE.dismissBanner(false);
	}
}
