/*
 * Stand-in for SmartTable (com.bin.david.form), which no reachable registry serves: only the members the app
 * calls. The table draws a header row from the row class's @SmartColumn names (ordered by id) and one row per
 * item with each field's text; the style settings change text size and colour and the cell padding.
 */
package com.bin.david.form.data.column;

public class Column<T> {
    private final String columnName;
    private boolean fixed;

    public Column(String columnName) { this.columnName = columnName; }
    public String getColumnName() { return columnName; }
    public boolean isFixed() { return fixed; }
    public void setFixed(boolean fixed) { this.fixed = fixed; }
}
