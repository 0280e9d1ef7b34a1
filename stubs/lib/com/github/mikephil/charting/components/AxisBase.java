/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves: only the members
 * the app calls. BarChart draws its bars (one per entry, x to y) scaled to the largest value; the axis, legend and
 * description settings are kept but only the enabled flags affect drawing.
 */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    protected boolean drawGridLines = true;
    protected boolean drawLabels = true;
    protected float granularity = 1f;
    protected int labelCount = 6;
    protected int gridColor = 0xFFDDDDDD;
    protected Float axisMinimum;
    protected Float axisMaximum;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public float getGranularity() { return granularity; }
    public void setGranularity(float granularity) { this.granularity = granularity; }
    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = count; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public void setAxisMinValue(float min) { axisMinimum = min; }
    public void setAxisMaxValue(float max) { axisMaximum = max; }
}
