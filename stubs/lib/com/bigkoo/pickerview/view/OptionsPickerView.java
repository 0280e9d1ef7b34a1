// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by the registry here.
package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.List;

/** Up to three linked wheels: the second shows the list under the first's choice, the third under the second's. */
public class OptionsPickerView<T> extends BasePickerView {
    private final WheelView w1, w2, w3;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(PickerOptions opt) {
        super(opt);
        w1 = addWheel(null);
        w2 = addWheel(null);
        w3 = addWheel(null);
        w1.setOnItemSelectedListener(i -> fill());
        w2.setOnItemSelectedListener(i -> fill());
    }

    public void setPicker(List<T> items1, List<List<T>> items2, List<List<List<T>>> items3) {
        this.items2 = items2;
        this.items3 = items3;
        w1.setAdapter(new ArrayWheelAdapter<>(items1));
        w1.setCurrentItem(opt.option1);
        w2.setCurrentItem(opt.option2);
        w3.setCurrentItem(opt.option3);
        fill();
    }

    private void fill() {
        int i1 = w1.getCurrentItem();
        List<T> second = items2 != null && i1 < items2.size() ? items2.get(i1) : null;
        w2.setAdapter(new ArrayWheelAdapter<>(second));
        w2.setVisibility(second == null ? View.GONE : View.VISIBLE);
        int i2 = w2.getCurrentItem();
        List<T> third = items3 != null && i1 < items3.size() && i2 < items3.get(i1).size()
                ? items3.get(i1).get(i2) : null;
        w3.setAdapter(new ArrayWheelAdapter<>(third));
        w3.setVisibility(third == null ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSubmit() {
        if (opt.optionsSelectListener != null) {
            opt.optionsSelectListener.onOptionsSelect(w1.getCurrentItem(), w2.getCurrentItem(),
                    w3.getCurrentItem(), submitView);
        }
    }
}
