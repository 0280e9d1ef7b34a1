/*
 * Stand-in for SmartTable (com.bin.david.form), which no reachable registry serves: only the members the app
 * calls. The table draws a header row from the row class's @SmartColumn names (ordered by id) and one row per
 * item with each field's text; the style settings change text size and colour and the cell padding.
 */
package com.bin.david.form.data.format.grid;

public class BaseGridFormat implements IGridFormat {
}
