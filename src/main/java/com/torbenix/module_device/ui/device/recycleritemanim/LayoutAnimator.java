/*
 * Builds animators that grow or shrink a view by rewriting its layout height on every animation
 * frame.
 */
package com.torbenix.module_device.ui.device.recycleritemanim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public class LayoutAnimator {

    /**
     * Returns the animator unstarted, so the caller must start it. Start and end are layout
     * heights in pixels.
     */
    public static Animator ofHeight(View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(ExpandableViewHoldersUtil.animalDuration);
        animator.addUpdateListener(new LayoutHeightUpdateListener(view));
        return animator;
    }

    public static class LayoutHeightUpdateListener implements
            ValueAnimator.AnimatorUpdateListener {

        private final View mView;

        private LayoutHeightUpdateListener(View view) {
            mView = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The view must already have layout params. setLayoutParams requests a new layout, so
            // each frame's height is applied.
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
            mView.setLayoutParams(layoutParams);
        }
    }
}
