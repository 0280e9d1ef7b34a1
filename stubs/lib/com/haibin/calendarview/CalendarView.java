// Stand-in for CalendarView (com.haibin:calendarview), not served by the registry here.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Month grid, weeks from Sunday: a row of weekday names over the day numbers, the selected day
 * on a filled circle and days outside the range in grey. A tap on a day selects it.
 */
public class CalendarView extends View {
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int todayYear, todayMonth, todayDay;
    private int year, month;
    private Calendar selected;
    private int minKey, maxKey = Integer.MAX_VALUE;
    private long lastWeek;
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;
    private OnWeekChangeListener weekListener;

    /**
     * Attributes from the layout go to View but are not read here, so calendar colours, sizes and
     * week settings given in XML have no effect in this stub, unlike the library, which styles its
     * calendar from them.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        java.util.Calendar now = java.util.Calendar.getInstance();
        todayYear = year = now.get(java.util.Calendar.YEAR);
        todayMonth = month = now.get(java.util.Calendar.MONTH) + 1;
        todayDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        selected = new Calendar(year, month, todayDay);
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        weekListener = listener;
    }

    private static int key(int y, int m, int d) {
        return y * 10000 + m * 100 + d;
    }

    private boolean inRange(int y, int m, int d) {
        int k = key(y, m, d);
        return k >= minKey && k <= maxKey;
    }

    /** Only days from the first to the last date can be selected, and only their months shown. */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = key(minYear, minMonth, minDay);
        maxKey = key(maxYear, maxMonth, maxDay);
        int shown = year * 12 + month - 1;
        int first = minYear * 12 + minMonth - 1, last = maxYear * 12 + maxMonth - 1;
        if (shown < first || shown > last) showMonth(shown < first ? first : last);
        invalidate();
    }

    /** Shows the day's month and selects the day, if it is in the range. */
    public void scrollToCalendar(int y, int m, int d) {
        if (!inRange(y, m, d)) return;
        if (y != year || m != month) showMonth(y * 12 + m - 1);
        select(new Calendar(y, m, d), false);
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    /** Shows the month before or after, selecting today there or else its first day in range. */
    private void moveMonth(int by) {
        int target = year * 12 + month - 1 + by;
        int y = target / 12, m = target % 12 + 1;
        int day = y == todayYear && m == todayMonth ? todayDay : 1;
        if (key(y, m, daysIn(y, m)) < minKey || key(y, m, 1) > maxKey) return;
        while (!inRange(y, m, day)) day += key(y, m, day) < minKey ? 1 : -1;
        showMonth(target);
        select(new Calendar(y, m, day), false);
    }

    private void showMonth(int monthIndex) {
        year = monthIndex / 12;
        month = monthIndex % 12 + 1;
        invalidate();
        if (monthListener != null) monthListener.onMonthChange(year, month);
    }

    private void select(Calendar c, boolean isClick) {
        selected = c;
        invalidate();
        if (selectListener != null) selectListener.onCalendarSelect(c, isClick);
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.setTimeInMillis(c.getTimeInMillis());
        first.add(java.util.Calendar.DAY_OF_MONTH, 1 - first.get(java.util.Calendar.DAY_OF_WEEK));
        if (first.getTimeInMillis() == lastWeek) return;
        lastWeek = first.getTimeInMillis();
        if (weekListener == null) return;
        List<Calendar> week = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            week.add(new Calendar(first.get(java.util.Calendar.YEAR),
                    first.get(java.util.Calendar.MONTH) + 1, first.get(java.util.Calendar.DAY_OF_MONTH)));
            first.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        weekListener.onWeekChange(week);
    }

    private static int daysIn(int y, int m) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Column of the month's first day, Sunday = 0. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float dp = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (300 * dp), widthSpec), resolveSize((int) (7 * 40 * dp), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, rh = getHeight() / 7f;
        paint.setTextSize(Math.min(cw, rh) * 0.4f);
        float toBaseline = -(paint.ascent() + paint.descent()) / 2;
        paint.setColor(0xFF999999);
        for (int i = 0; i < 7; i++) canvas.drawText(WEEK[i], (i + 0.5f) * cw, rh / 2 + toBaseline, paint);
        int offset = firstColumn(), n = daysIn(year, month);
        for (int d = 1; d <= n; d++) {
            int idx = offset + d - 1;
            float cx = (idx % 7 + 0.5f) * cw, cy = (idx / 7 + 1.5f) * rh;
            boolean isSelected = selected != null && selected.getYear() == year
                    && selected.getMonth() == month && selected.getDay() == d;
            if (isSelected) {
                paint.setColor(0xFF1651E5);
                canvas.drawCircle(cx, cy, Math.min(cw, rh) * 0.4f, paint);
            }
            paint.setColor(isSelected ? 0xFFFFFFFF : inRange(year, month, d) ? 0xFF333333 : 0xFFCCCCCC);
            canvas.drawText(String.valueOf(d), cx, cy + toBaseline, paint);
        }
    }

    /**
     * Only a tap, a down and then an up on a day cell, is handled. A horizontal swipe does not
     * page the month, as it does in the library. Here the shown month changes only through
     * scrollToPre, scrollToNext, scrollToCalendar and setRange.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) return true;
        if (e.getActionMasked() != MotionEvent.ACTION_UP) return super.onTouchEvent(e);
        int col = (int) (e.getX() / (getWidth() / 7f)), row = (int) (e.getY() / (getHeight() / 7f));
        int d = (row - 1) * 7 + col - firstColumn() + 1;
        if (row < 1 || col > 6 || d < 1 || d > daysIn(year, month)) return true;
        Calendar c = new Calendar(year, month, d);
        if (!inRange(year, month, d)) {
            if (selectListener != null) selectListener.onCalendarOutOfRange(c);
        } else {
            select(c, true);
        }
        return true;
    }
}
