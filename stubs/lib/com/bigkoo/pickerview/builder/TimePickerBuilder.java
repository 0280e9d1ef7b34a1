// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by the registry here.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final PickerOptions opt = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        opt.context = context;
        opt.timeSelectListener = listener;
    }

    /** Which of year, month, day, hour, minute, second get a wheel. */
    public TimePickerBuilder setType(boolean[] type) {
        opt.type = type;
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        opt.cancelText = text;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        opt.submitText = text;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int sp) {
        opt.contentSize = sp;
        return this;
    }

    public TimePickerBuilder setTitleSize(int sp) {
        opt.titleSize = sp;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        opt.cancelable = cancelable;
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        opt.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        opt.submitColor = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        opt.cancelColor = color;
        return this;
    }

    public TimePickerBuilder setTitleBgColor(int color) {
        opt.titleBgColor = color;
        return this;
    }

    public TimePickerBuilder setBgColor(int color) {
        opt.bgColor = color;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        opt.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        opt.startDate = start;
        opt.endDate = end;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours,
                                      String mins, String seconds) {
        opt.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        opt.centerLabel = centerLabel;
        return this;
    }

    /** True: a centred dialog; false: a sheet at the bottom. */
    public TimePickerBuilder isDialog(boolean isDialog) {
        opt.isDialog = isDialog;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(opt);
    }
}
