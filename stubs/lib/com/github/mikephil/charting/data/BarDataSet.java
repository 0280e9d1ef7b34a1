/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves: only the members
 * the app calls. BarChart draws its bars (one per entry, x to y) scaled to the largest value; the axis, legend and
 * description settings are kept but only the enabled flags affect drawing.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private boolean drawValues = true;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = new ArrayList<>(yVals);
        this.label = label;
    }

    @Override public List<BarEntry> getEntries() { return entries; }
    @Override public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
}
