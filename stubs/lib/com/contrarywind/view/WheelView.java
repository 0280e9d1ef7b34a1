// Stand-in for Android-PickerView (com.contrarywind), not served by the registry here.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Vertical list of items with the current one in the middle row. A drag moves by the rows dragged,
 * a tap on a row above or below moves to that row; the listener hears user moves only.
 */
public class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private int current;
    private boolean cyclic = true;
    private boolean centerLabel = true;
    private boolean options;
    private String label;
    private float textSize = 16f;
    private float lineSpacing = 1.6f;
    private int visibleCount = 7;
    private int colorCenter = 0xFF2A2A2A;
    private int colorOut = 0xFFA8A8A8;
    private int dividerColor = 0xFFD5D5D5;
    private float downY;
    private float dragY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Takes only the concrete ArrayWheelAdapter here, while the library's WheelView accepts any
     * WheelAdapter.
     */
    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        requestLayout();
        invalidate();
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Sets the item shown in the middle; does not call the listener. */
    public void setCurrentItem(int index) {
        current = index;
        invalidate();
    }

    public int getCurrentItem() {
        int n = count();
        return n == 0 ? current : Math.max(0, Math.min(current, n - 1));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    /** True: the label shows only beside the middle item; false: beside every item. */
    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    /** True: the label follows the item's text; false: it sits at a fixed place right of centre. */
    public void setIsOptions(boolean options) {
        this.options = options;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        textSize = size;
        requestLayout();
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    public void setLineSpacingMultiplier(float multiplier) {
        lineSpacing = multiplier;
        requestLayout();
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        visibleCount = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public void setTextColorCenter(int color) {
        colorCenter = color;
        invalidate();
    }

    public void setTextColorOut(int color) {
        colorOut = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float textPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float rowH = textPx() * lineSpacing;
        setMeasuredDimension(resolveSize((int) (textPx() * 6), widthSpec),
                resolveSize((int) (rowH * visibleCount), heightSpec));
    }

    /**
     * Draws every row flat at one text size, unlike the library, which bends the rows onto a 3D
     * drum and shrinks them away from the middle.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float rowH = getHeight() / (float) visibleCount;
        float cy = getHeight() / 2f;
        float cx = getWidth() / 2f;
        paint.setColor(dividerColor);
        canvas.drawLine(0, cy - rowH / 2, getWidth(), cy - rowH / 2, paint);
        canvas.drawLine(0, cy + rowH / 2, getWidth(), cy + rowH / 2, paint);
        int n = count();
        if (n == 0) return;
        int steps = (int) (dragY / rowH);
        float rest = dragY - steps * rowH;
        int base = getCurrentItem() - steps;
        paint.setTextSize(textPx());
        float toBaseline = -(paint.ascent() + paint.descent()) / 2;
        for (int r = -visibleCount / 2 - 1; r <= visibleCount / 2 + 1; r++) {
            int i = base + r;
            if (cyclic) i = ((i % n) + n) % n;
            else if (i < 0 || i >= n) continue;
            boolean middle = r == 0 && Math.abs(rest) < rowH / 2;
            String text = String.valueOf(adapter.getItem(i));
            boolean withLabel = label != null && (!centerLabel || middle);
            float y = cy + r * rowH + rest + toBaseline;
            paint.setColor(middle ? colorCenter : colorOut);
            if (withLabel && options) {
                canvas.drawText(text + label, cx, y, paint);
            } else {
                canvas.drawText(text, cx, y, paint);
                if (withLabel) canvas.drawText(label, cx + textPx() * 1.6f, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float rowH = getHeight() / (float) visibleCount;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                dragY = 0;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragY = e.getY() - downY;
                invalidate();
                return true;
            // Release moves by whole rows only, with no fling momentum, unlike the library, which
            // keeps scrolling after a fast swipe and calls the listener once it settles.
            case MotionEvent.ACTION_UP:
                int steps = Math.abs(dragY) < rowH / 4
                        ? (int) Math.floor(e.getY() / rowH) - visibleCount / 2
                        : -Math.round(dragY / rowH);
                dragY = 0;
                moveBy(steps);
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragY = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(e);
    }

    private void moveBy(int steps) {
        int n = count();
        invalidate();
        if (n == 0 || steps == 0) return;
        int old = getCurrentItem();
        int next = old + steps;
        next = cyclic ? ((next % n) + n) % n : Math.max(0, Math.min(next, n - 1));
        current = next;
        if (next != old && listener != null) listener.onItemSelected(next);
    }
}
