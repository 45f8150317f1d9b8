package app.ratedialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.errors.AnalyticsService;
import app.errors.EventName;
import com.solnevio.TakeYourPills.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.AnkoLogger;

import java.lang.ref.WeakReference;

public final class BannerHelper implements AnkoLogger {
	public static final BannerHelper INSTANCE = new BannerHelper();
	
	/**
	 * Weak, so the view hierarchy owns the banner, and a non-null ref can still yield null. Null
	 * means the next showBanner builds a new banner.
	 */
	public static WeakReference<c.f.a.a> bannerRef;
	
	private BannerHelper() {
	}
	
	/**
	 * Clears bannerRef on every path, so the next showBanner creates a new view.
	 */
	public final void dismissBanner(boolean animate) {
		if (animate) {
			WeakReference<c.f.a.a> ref = bannerRef;
			if (ref != null) {
				c.f.a.a banner = ref.get();
				if (banner != null) {
					// Slide the banner up while shrinking its bottom margin
					int hiddenOffset = -banner.getMeasuredHeight();
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
					banner.w = layoutParams.bottomMargin;
					ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(banner, View.TRANSLATION_Y, new float[]{0.0F, hiddenOffset});
					ValueAnimator marginAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, hiddenOffset);
					marginAnimator.addUpdateListener(new c.f.a.c_2(banner, layoutParams));
					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(slideAnimator, marginAnimator);
					animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
					animatorSet.setStartDelay(0L);
					animatorSet.setDuration(160L);
					animatorSet.addListener(banner.D);
					animatorSet.start();
				}
			}
		} else {
			WeakReference<c.f.a.a> ref = bannerRef;
			if (ref != null) {
				c.f.a.a banner = ref.get();
				if (banner != null) {
					// 8 is View.GONE.
					banner.setBannerVisibility(8);
				}
			}
		}
		
		try {
			WeakReference<c.f.a.a> ref = bannerRef;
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
		if (bannerRef == null) {
			// MATCH_PARENT width, WRAP_CONTENT height.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -2);
			Drawable drawable = context.getDrawable(R.drawable.ic_medications_black_24dp);
			String message = context.getString(messageStringResId);
			BannerDismissAction noAction = new BannerDismissAction(analyticsEventNo);
			String noText = context.getString(R.string.medicationsPage_noItems_no_button);
			BannerActionListener yesAction = new BannerActionListener(analyticsEventYes, onPositiveButton);
			String yesText = context.getString(R.string.medicationsPage_noItems_yes_button);
			c.f.a.a banner = new c.f.a.a(context);
			banner.setId(R.id.mb_banner);
			banner.setIcon(drawable);
			banner.setMessage(message);
			banner.c(noText, noAction);
			banner.d(yesText, yesAction);
			banner.setOnDismissListener(null);
			banner.setOnShowListener(null);
			banner.setLayoutParams(layoutParams);
			banner.setVisibility(8);
			// Appended after the parent's existing children.
			parent.addView(banner, -1);
			banner.setIconTintColor(R.color.colorPrimary);
			bannerRef = new WeakReference<>(banner);
		}
		
		WeakReference<c.f.a.a> ref = bannerRef;
		if (ref != null) {
			c.f.a.a banner = ref.get();
			if (banner != null) {
				// Slide the banner down into view while growing its bottom margin
				banner.measure(View.MeasureSpec.makeMeasureSpec(((ViewGroup) banner.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				// The banner was added as GONE and may never have been laid out, so it is measured
				// with the parent's width first. A parent that is not laid out yet has width 0.
				int hiddenOffset = -banner.getMeasuredHeight();
				// The parent must give its children MarginLayoutParams, or this cast throws.
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
				banner.w = layoutParams.bottomMargin;
				ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(banner, View.TRANSLATION_Y, new float[]{hiddenOffset, 0.0F});
				// Starting the margin at minus the height stops the views below from jumping. It
				// then animates back to the margin read before this assignment.
				layoutParams.bottomMargin = hiddenOffset;
				ValueAnimator marginAnimator = ValueAnimator.ofInt(hiddenOffset, banner.w);
				marginAnimator.addUpdateListener(new c.f.a.b(banner, layoutParams));
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(slideAnimator, marginAnimator);
				animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
				animatorSet.setStartDelay(0L);
				animatorSet.setDuration(180L);
				animatorSet.addListener(banner.D);
				animatorSet.start();
			}
		}
		
		// Logged on every call, including when an existing banner is reused.
		AnalyticsService.INSTANCE.logEvent(analyticsEventShown);
	}
	
	@Override
	public String getLoggerTag() {
		return c.f.a.e.t(this);
	}
}
