// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by the registry here.
package com.bigkoo.pickerview.view;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Wheels for year, month, day, hour, minute, second (those the type shows), kept within the range. */
public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final WheelView[] wheels = new WheelView[6];
    private final int[] value, start, end;
    private final int[] low = new int[6];

    public TimePickerView(PickerOptions opt) {
        super(opt);
        value = parts(opt.date != null ? opt.date : Calendar.getInstance());
        start = opt.startDate != null ? parts(opt.startDate) : new int[]{1900, 1, 1, 0, 0, 0};
        end = opt.endDate != null ? parts(opt.endDate) : new int[]{2100, 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (!opt.type[i]) continue;
            final int k = i;
            wheels[i] = addWheel(opt.labels == null ? null : opt.labels[i]);
            wheels[i].setOnItemSelectedListener(index -> {
                value[k] = low[k] + index;
                refresh();
            });
        }
        refresh();
    }

    /** Month as 1..12. */
    private static int[] parts(Calendar c) {
        int[] p = new int[6];
        for (int i = 0; i < 6; i++) p[i] = c.get(FIELDS[i]);
        p[1]++;
        return p;
    }

    /** Clamps each field into what the fields above it allow, and refills the wheels. */
    private void refresh() {
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int min = i == 0 ? start[0] : i < 3 ? 1 : 0;
            int max = i == 0 ? end[0] : i == 1 ? 12 : i == 2 ? daysIn(value[0], value[1]) : i == 3 ? 23 : 59;
            if (atStart) min = Math.max(min, start[i]);
            if (atEnd) max = Math.min(max, end[i]);
            value[i] = Math.max(min, Math.min(value[i], max));
            atStart &= value[i] == start[i];
            atEnd &= value[i] == end[i];
            low[i] = min;
            if (wheels[i] != null) {
                List<Integer> items = new ArrayList<>();
                for (int x = min; x <= max; x++) items.add(x);
                wheels[i].setAdapter(new ArrayWheelAdapter<>(items));
                wheels[i].setCurrentItem(value[i] - min);
            }
        }
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onSubmit() {
        if (opt.timeSelectListener == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value[0], value[1] - 1, value[2], value[3], value[4], value[5]);
        opt.timeSelectListener.onTimeSelect(c.getTime(), submitView);
    }
}
