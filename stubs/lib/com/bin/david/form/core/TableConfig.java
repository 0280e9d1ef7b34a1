/*
 * Stand-in for SmartTable (com.bin.david.form), which no reachable registry serves: only the members the app
 * calls. The table draws a header row from the row class's @SmartColumn names (ordered by id) and one row per
 * item with each field's text; the style settings change text size and colour and the cell padding.
 */
package com.bin.david.form.core;

import com.bin.david.form.data.format.grid.IGridFormat;
import com.bin.david.form.data.style.FontStyle;

public class TableConfig {
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean showTableTitle = true;
    private IGridFormat tableGridFormat;
    private FontStyle contentStyle;
    private FontStyle columnTitleStyle;
    private int columnTitleVerticalPadding = 10;
    int paddingLeft = 10, paddingTop = 10, paddingRight = 10, paddingBottom = 10;

    public boolean isShowXSequence() { return showXSequence; }
    public void setShowXSequence(boolean v) { showXSequence = v; }
    public boolean isShowYSequence() { return showYSequence; }
    public void setShowYSequence(boolean v) { showYSequence = v; }
    public boolean isShowTableTitle() { return showTableTitle; }
    public void setShowTableTitle(boolean v) { showTableTitle = v; }
    public IGridFormat getTableGridFormat() { return tableGridFormat; }
    public void setTableGridFormat(IGridFormat v) { tableGridFormat = v; }
    public FontStyle getContentStyle() { return contentStyle; }
    public void setContentStyle(FontStyle v) { contentStyle = v; }
    public FontStyle getColumnTitleStyle() { return columnTitleStyle; }
    public void setColumnTitleStyle(FontStyle v) { columnTitleStyle = v; }
    public int getColumnTitleVerticalPadding() { return columnTitleVerticalPadding; }
    public void setColumnTitleVerticalPadding(int v) { columnTitleVerticalPadding = v; }
    private com.bin.david.form.data.style.LineStyle columnTitleGridStyle;
    public com.bin.david.form.data.style.LineStyle getColumnTitleGridStyle() { return columnTitleGridStyle; }
    public void setColumnTitleGridStyle(com.bin.david.form.data.style.LineStyle v) { columnTitleGridStyle = v; }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left; paddingTop = top; paddingRight = right; paddingBottom = bottom;
    }
}
