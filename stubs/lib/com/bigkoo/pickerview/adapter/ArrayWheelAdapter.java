// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by the registry here.
package com.bigkoo.pickerview.adapter;

import java.util.List;

/** Wraps a list; later changes to the list show on the wheel. */
public class ArrayWheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : "";
    }

    public int indexOf(Object o) {
        return items == null ? -1 : items.indexOf(o);
    }
}
