/*
 * Shows and removes one prompt banner at a time, tracked through the shared weak reference
 * bannerRef. showBanner builds a banner whose declining and confirming buttons are wired to
 * BannerDismissAction and BannerActionListener, adds it hidden to the given parent and animates it
 * in; both handlers call back into dismissBanner. dismissBanner hides the banner, detaches it from
 * its parent and clears the reference, so the next showBanner builds a new one. The weak reference
 * lets a banner whose view tree is gone be collected without an explicit dismiss.
 */
package app.ratedialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.errors.AnalyticsService;
import app.errors.EventName;
import app.util.AppUtils;
import com.sergivonavi.materialbanner.Banner;
import com.solnevio.TakeYourPills.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.AnkoLogger;

import java.lang.ref.WeakReference;

public final class BannerHelper implements AnkoLogger {
	public static final BannerHelper INSTANCE = new BannerHelper();
	
	/**
	 * Null when no banner is shown or after dismissBanner; while the banner stays attached, its
	 * parent holds it, so get() keeps returning it.
	 */
	public static WeakReference<Banner> bannerRef;
	
	private BannerHelper() {
	}
	
	/**
	 * With animate true the banner's own dismiss() runs; otherwise visibility is set to GONE (8)
	 * at once. Either way the banner is then detached from its parent.
	 */
	public final void dismissBanner(boolean animate) {
		if (animate) {
			WeakReference<Banner> ref = bannerRef;
			if (ref != null) {
				Banner banner = ref.get();
				if (banner != null) {
					banner.dismiss();
				}
			}
		} else {
			WeakReference<Banner> ref = bannerRef;
			if (ref != null) {
				Banner banner = ref.get();
				if (banner != null) {
					banner.setBannerVisibility(8);
				}
			}
		}
		
		// Detaching is guarded so that a failure while removing the view is only logged at error
		// level, and the reference is still cleared below.
		try {
			WeakReference<Banner> ref = bannerRef;
			ViewGroup banner;
			if (ref != null) {
				banner = ref.get();
			} else {
				banner = null;
			}
			
			if (banner != null) {
				ViewGroup parent = (ViewGroup)banner.getParent();
				if (parent != null) {
					parent.removeView(banner);
				}
			}
		} catch (Exception e) {
			String tag = this.getLoggerTag();
			if (Log.isLoggable(tag, Log.ERROR)) {
				String message = e.toString();
				Log.e(tag, message == null ? "null" : message);
			}
		}
		
		// Clearing last makes the next showBanner build a new banner; with no banner shown, this
		// method only clears the reference again.
		bannerRef = null;
	}
	
	public final void showBanner(
			Context context,
			int messageStringResId,
			ViewGroup parent,
			EventName analyticsEventNo,
			EventName analyticsEventYes,
			EventName analyticsEventShown,
			Function0<Unit> onPositiveButton
	) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(parent, "parent");
		Intrinsics.checkNotNullParameter(analyticsEventNo, "analyticsEventNo");
		Intrinsics.checkNotNullParameter(analyticsEventYes, "analyticsEventYes");
		Intrinsics.checkNotNullParameter(analyticsEventShown, "analyticsEventShown");
		Intrinsics.checkNotNullParameter(onPositiveButton, "onPositiveButton");
		// An existing banner is reused: the new message, events and callback are ignored, and only
		// the show animation runs again.
		// A banner in another parent, of the screen before, is not.
		if (bannerRef == null || bannerRef.get() == null || bannerRef.get().getParent() != parent) {
			// MATCH_PARENT width (-1) and WRAP_CONTENT height (-2).
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
			Drawable drawable = context.getDrawable(R.drawable.ic_medications_black_24dp);
			String message = context.getString(messageStringResId);
			BannerDismissAction noAction = new BannerDismissAction(analyticsEventNo);
			String noText = context.getString(R.string.medicationsPage_noItems_no_button);
			BannerActionListener yesAction = new BannerActionListener(analyticsEventYes, onPositiveButton);
			String yesText = context.getString(R.string.medicationsPage_noItems_yes_button);
			Banner banner = new Banner(context);
			banner.setId(R.id.mb_banner);
			banner.setIcon(drawable);
			banner.setMessage(message);
			banner.setLeftButton(noText, noAction);
			banner.setRightButton(yesText, yesAction);
			banner.setOnDismissListener(null);
			banner.setOnShowListener(null);
			banner.setLayoutParams(layoutParams);
			// Added as GONE (8) so that the show() call below reveals it with the banner's
			// animation.
			banner.setVisibility(8);
			// Index -1 appends the banner after the parent's existing children.
			parent.addView(banner, -1);
			banner.setIconTintColor(R.color.colorPrimary);
			bannerRef = new WeakReference<>(banner);
		}
		
		WeakReference<Banner> ref = bannerRef;
		if (ref != null) {
			Banner banner = ref.get();
			if (banner != null) {
				banner.show();
			}
		}
		
		// Logged on every call, including when an existing banner is only shown again.
		AnalyticsService.INSTANCE.logEvent(analyticsEventShown);
	}
	
	@Override
	public String getLoggerTag() {
		return AppUtils.loggerTag(this);
	}
}
