// Stand-in for MaterialBanner's Banner (com.sergivonavi.materialbanner, not served by any registry):
// a plain view with an icon, a message and a left and a right button; show() and dismiss() slide it
// in and out.
package com.sergivonavi.materialbanner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A vertical LinearLayout that builds its icon, message and two borderless buttons in code, each
 * kept GONE until given a non-null icon or text; a button click hands this banner to its listener.
 * show() and dismiss() play a slide along the measured height together with a bottom-margin
 * animation, then call the show or dismiss listener when the animation ends. show() measures
 * against its parent's width and casts its layout params to MarginLayoutParams, so it needs the
 * banner attached to a ViewGroup with margin params. dismiss() saves the current bottom margin in
 * margin and restores it after hiding the view.
 */
public class Banner extends LinearLayout implements BannerInterface {
    private final ImageView iconView;
    private final TextView messageView;
    private final Button leftButton;
    private final Button rightButton;
    private OnShowListener onShowListener;
    private OnDismissListener onDismissListener;
    /** The bottom margin the banner had before it slid in. */
    private int margin;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = dp(16);
        setPadding(padding, padding, padding, dp(8));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(dp(40), dp(40));
        iconParams.setMarginEnd(padding);
        content.addView(iconView, iconParams);
        messageView = new TextView(context);
        content.addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(HORIZONTAL);
        buttons.setGravity(Gravity.END);
        leftButton = newButton(context);
        rightButton = newButton(context);
        buttons.addView(leftButton);
        buttons.addView(rightButton);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static Button newButton(Context context) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setVisibility(GONE);
        return button;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? GONE : VISIBLE);
    }

    /** colorRes is a color resource id (R.color.*), not a color value. */
    public void setIconTintColor(int colorRes) {
        iconView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes)));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setLeftButton(String text, BannerInterface.OnClickListener listener) {
        setButton(leftButton, text, listener);
    }

    public void setRightButton(String text, BannerInterface.OnClickListener listener) {
        setButton(rightButton, text, listener);
    }

    private void setButton(Button button, String text, BannerInterface.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(text == null ? GONE : VISIBLE);
        button.setOnClickListener(listener == null ? null : v -> listener.onClick(this));
    }

    public void setOnShowListener(OnShowListener listener) {
        onShowListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
    }

    /** Sets the visibility without calling the show or dismiss listener. */
    public void setBannerVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void show() {
        Banner banner = this;
        setVisibility(VISIBLE);
        // Slide the banner down into view while growing its bottom margin
        banner.measure(View.MeasureSpec.makeMeasureSpec(((ViewGroup) banner.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int hiddenOffset = -banner.getMeasuredHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
        margin = layoutParams.bottomMargin;
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(banner, View.TRANSLATION_Y, new float[]{hiddenOffset, 0.0F});
        layoutParams.bottomMargin = hiddenOffset;
        ValueAnimator marginAnimator = ValueAnimator.ofInt(hiddenOffset, margin);
        marginAnimator.addUpdateListener(animation -> setBottomMargin(layoutParams, (int) animation.getAnimatedValue()));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideAnimator, marginAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setStartDelay(0L);
        animatorSet.setDuration(180L);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onShowListener != null) {
                    onShowListener.onShow();
                }
            }
        });
        animatorSet.start();
    }

    @Override
    public void dismiss() {
        Banner banner = this;
        // Slide the banner up while shrinking its bottom margin
        int hiddenOffset = -banner.getMeasuredHeight();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) banner.getLayoutParams();
        margin = layoutParams.bottomMargin;
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(banner, View.TRANSLATION_Y, new float[]{0.0F, hiddenOffset});
        ValueAnimator marginAnimator = ValueAnimator.ofInt(layoutParams.bottomMargin, hiddenOffset);
        marginAnimator.addUpdateListener(animation -> setBottomMargin(layoutParams, (int) animation.getAnimatedValue()));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideAnimator, marginAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setStartDelay(0L);
        animatorSet.setDuration(160L);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                setBottomMargin(layoutParams, margin);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        animatorSet.start();
    }

    private void setBottomMargin(ViewGroup.MarginLayoutParams layoutParams, int bottomMargin) {
        layoutParams.bottomMargin = bottomMargin;
        setLayoutParams(layoutParams);
    }
}
