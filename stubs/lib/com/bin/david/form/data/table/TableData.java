/*
 * Stand-in for SmartTable (com.bin.david.form), which no reachable registry serves: only the members the app
 * calls. The table draws a header row from the row class's @SmartColumn names (ordered by id) and one row per
 * item with each field's text; the style settings change text size and colour and the cell padding.
 */
package com.bin.david.form.data.table;

import com.bin.david.form.data.column.Column;

import java.util.ArrayList;
import java.util.List;

public class TableData<T> {
    private final List<Column> columns = new ArrayList<>();
    private final List<List<String>> rows = new ArrayList<>();
    private final List<T> data;

    public TableData(List<T> data) { this.data = data; }
    public List<Column> getColumns() { return columns; }
    public List<List<String>> getRows() { return rows; }
    public List<T> getT() { return data; }
}
