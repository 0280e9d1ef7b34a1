package com.torbenix.module_device.ui.device.recycleritemanim;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Expand/collapse animation helpers of the device tab's category list: the shared duration and
 * the turn of a row's arrow icon.
 */
public class ExpandableViewHoldersUtil {

    public static final int animalDuration = 300;

    private static ExpandableViewHoldersUtil instance;

    public static ExpandableViewHoldersUtil getInstance() {
        if (instance == null) {
            instance = new ExpandableViewHoldersUtil();
        }
        return instance;
    }

    /**
     * Turns the icon from one angle to another, in degrees.
     */
    public void rotateExpandIcon(final ImageView icon, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(animalDuration);
        animator.addUpdateListener(a -> icon.setRotation((Float) a.getAnimatedValue()));
        animator.start();
    }
}
