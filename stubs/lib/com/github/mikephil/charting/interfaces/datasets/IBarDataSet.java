/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves: only the members
 * the app calls. BarChart draws its bars (one per entry, x to y) scaled to the largest value; the axis, legend and
 * description settings are kept but only the enabled flags affect drawing.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {
    List<BarEntry> getEntries();

    int getColor();
}
