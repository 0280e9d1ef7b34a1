/*
 * Stand-in for SmartTable (com.bin.david.form), which no reachable registry serves: only the members the app
 * calls. The table draws a header row from the row class's @SmartColumn names (ordered by id) and one row per
 * item with each field's text; the style settings change text size and colour and the cell padding.
 */
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TableData<T> tableData;

    public SmartTable(Context context) { super(context); }

    public SmartTable(Context context, AttributeSet attrs) { super(context, attrs); }

    public TableConfig getConfig() { return config; }

    public TableData<T> getTableData() { return tableData; }

    public void setData(List<T> data) {
        TableData<T> table = new TableData<>(data);
        if (!data.isEmpty()) {
            Class<?> type = data.get(0).getClass();
            List<Field> fields = new ArrayList<>();
            for (Field f : type.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) fields.add(f);
            Annotation[][] params = null;
            for (Constructor<?> c : type.getDeclaredConstructors())
                if (c.getParameterCount() == fields.size()) params = c.getParameterAnnotations();
            for (int i = 0; i < fields.size(); i++) {
                String name = fields.get(i).getName();
                SmartColumn col = fields.get(i).getAnnotation(SmartColumn.class);
                if (col == null && params != null)
                    for (Annotation a : params[i]) if (a instanceof SmartColumn) col = (SmartColumn) a;
                table.getColumns().add(new Column<>(col != null ? col.name() : name));
            }
            for (T item : data) {
                List<String> row = new ArrayList<>();
                for (Field f : fields) {
                    f.setAccessible(true);
                    try {
                        row.add(String.valueOf(f.get(item)));
                    } catch (IllegalAccessException e) {
                        row.add("");
                    }
                }
                table.getRows().add(row);
            }
        }
        tableData = table;
        requestLayout();
        invalidate();
    }

    private float rowHeight() {
        FontStyle s = config.getContentStyle();
        paint.setTextSize(s != null ? s.getTextSize() : 36);
        return paint.getTextSize() + config.paddingTop + config.paddingBottom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = tableData == null ? 0 : tableData.getRows().size() + 1;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (rows * rowHeight()));
    }

    /**
     * Draws only the header names and cell text; the sequence bars, table title, grid format and
     * grid colour kept in TableConfig are never drawn, though the library draws them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null || tableData.getColumns().isEmpty()) return;
        int cols = tableData.getColumns().size();
        float cellW = getWidth() / (float) cols, rowH = rowHeight();
        FontStyle title = config.getColumnTitleStyle() != null ? config.getColumnTitleStyle() : config.getContentStyle();
        paint.setColor(title != null ? title.getTextColor() : 0xFF333333);
        for (int c = 0; c < cols; c++)
            canvas.drawText(tableData.getColumns().get(c).getColumnName(), c * cellW + config.paddingLeft, rowH - config.paddingBottom, paint);
        FontStyle content = config.getContentStyle();
        paint.setColor(content != null ? content.getTextColor() : 0xFF333333);
        for (int r = 0; r < tableData.getRows().size(); r++) {
            List<String> row = tableData.getRows().get(r);
            for (int c = 0; c < row.size(); c++)
                canvas.drawText(row.get(c), c * cellW + config.paddingLeft, (r + 2) * rowH - config.paddingBottom, paint);
        }
    }
}
