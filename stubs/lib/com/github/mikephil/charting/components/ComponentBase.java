/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves: only the members
 * the app calls. BarChart draws its bars (one per entry, x to y) scaled to the largest value; the axis, legend and
 * description settings are kept but only the enabled flags affect drawing.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset;
    protected float mYOffset;
    protected float mTextSize = 10f;

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public float getXOffset() { return mXOffset; }
    public void setXOffset(float xOffset) { mXOffset = xOffset; }
    public float getYOffset() { return mYOffset; }
    public void setYOffset(float yOffset) { mYOffset = yOffset; }
    public float getTextSize() { return mTextSize; }
    public void setTextSize(float size) { mTextSize = size; }
}
