// Stand-in for Android-PickerView (com.contrarywind), not served by the registry here.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
