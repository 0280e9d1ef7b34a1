/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no reachable registry serves: only the members
 * the app calls. BarChart draws its bars (one per entry, x to y) scaled to the largest value; the axis, legend and
 * description settings are kept but only the enabled flags affect drawing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private float offLeft, offTop, offRight, offBottom;

    public BarChart(Context context) { super(context); }

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public BarData getData() { return data; }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offLeft = left; offTop = top; offRight = right; offBottom = bottom;
    }

    public void resetViewPortOffsets() {
        invalidate();
    }

    /**
     * Draws only the bars, scaled from zero to the largest y, and nothing at all when no y is
     * positive; the library also draws axes, grid, labels, legend, description and negative bars.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float max = 0f, maxX = 1f;
        for (IBarDataSet set : data.getDataSets())
            for (BarEntry e : set.getEntries()) { max = Math.max(max, e.getY()); maxX = Math.max(maxX, e.getX() + 1); }
        if (max <= 0f) return;
        float w = getWidth() - offLeft - offRight, h = getHeight() - offTop - offBottom;
        float slot = w / maxX;
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                float cx = offLeft + slot * (e.getX() + 0.5f), half = slot * data.getBarWidth() / 2f;
                canvas.drawRect(cx - half, offTop + h * (1 - e.getY() / max), cx + half, offTop + h, paint);
            }
        }
    }
}
