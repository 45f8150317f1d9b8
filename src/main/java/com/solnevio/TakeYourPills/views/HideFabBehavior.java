/*
 * Hides a floating action button while nested content scrolls down and shows it again when the
 * content scrolls up, as a CoordinatorLayout behavior. onStartNestedScroll only accepts a scroll
 * whose axes value is exactly vertical. onNestedScroll then acts on the sign of the consumed
 * vertical distance.
 */
package com.solnevio.TakeYourPills.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.listeners.HideFabCallback;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;

public final class HideFabBehavior extends FloatingActionButton.Behavior {
    /**
     * No-argument constructor for creating the behavior in code.
     */
    public HideFabBehavior() {
    }

    /**
     * CoordinatorLayout needs this (Context, AttributeSet) signature to create a behavior named in
     * layout XML.
     */
    public HideFabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        Intrinsics.checkNotNullParameter(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(consumed, "consumed");
        // A positive dyConsumed means the content scrolled toward its end, and the isShown check
        // avoids starting a hide while the button is already hidden.
        if (dyConsumed > 0) {
            if (child.isShown()) {
                child.hide(new HideFabCallback());
            }
        }
        else if (dyConsumed < 0) {
            if (!child.isShown()) {
                child.show();
            }
        }
        // The base behavior still receives every nested scroll after the visibility change.
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes, int type) {
        Intrinsics.checkNotNullParameter(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(directTargetChild, "directTargetChild");
        Intrinsics.checkNotNullParameter(target, "target");
        // This is an equality test, so an axes value that combines horizontal and vertical flags
        // is rejected too.
        return axes == View.SCROLL_AXIS_VERTICAL;
    }
}
