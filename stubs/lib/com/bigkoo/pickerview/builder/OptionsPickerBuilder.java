// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by the registry here.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions opt = new PickerOptions();

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        opt.context = context;
        opt.optionsSelectListener = listener;
    }

    public OptionsPickerBuilder setSelectOptions(int option1, int option2, int option3) {
        opt.option1 = option1;
        opt.option2 = option2;
        opt.option3 = option3;
        return this;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        opt.titleText = text;
        return this;
    }

    public OptionsPickerBuilder setDividerColor(int color) {
        opt.dividerColor = color;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        opt.textColorCenter = color;
        return this;
    }

    public OptionsPickerBuilder setContentTextSize(int sp) {
        opt.contentSize = sp;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(opt);
    }
}
