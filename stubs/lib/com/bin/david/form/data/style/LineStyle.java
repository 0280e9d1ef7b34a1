/*
 * Stand-in for SmartTable's LineStyle (com.bin.david.form, not served): a grid line colour; only the members the
 * app calls.
 */
package com.bin.david.form.data.style;

import android.content.Context;

public class LineStyle {
    private final int color;

    public LineStyle(Context context, int color) { this.color = color; }

    public int getColor() { return color; }
}
