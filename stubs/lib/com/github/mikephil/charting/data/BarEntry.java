/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves: only the members
 * the app calls. BarChart draws its bars (one per entry, x to y) scaled to the largest value; the axis, legend and
 * description settings are kept but only the enabled flags affect drawing.
 */
package com.github.mikephil.charting.data;

public class BarEntry {
    private final float x;
    private final float y;

    public BarEntry(float x, float y) { this.x = x; this.y = y; }
    public float getX() { return x; }
    public float getY() { return y; }
}
