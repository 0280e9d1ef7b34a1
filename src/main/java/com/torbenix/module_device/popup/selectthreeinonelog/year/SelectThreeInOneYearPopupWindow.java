/*
 * Shows a drop-down popup of integer entries with the entry equal to the given year marked, and
 * reports the tapped value through listeners set after construction. setDevices fills the adapter,
 * marks the matching entry and picks the window height. show then drops the popup centered under
 * an anchor. A tap calls the year listener first, then marks that row and dismisses. The dismissal
 * then fires the dismiss listener, so both setOnYearListener and setOnDismissListener must be
 * called before the user can tap.
 */
package com.torbenix.module_device.popup.selectthreeinonelog.year;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbenix.module_device.R;

import java.util.List;

import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration;
import pers.dpal.common.util.DensityUtil;

public class SelectThreeInOneYearPopupWindow {
    private final Context mContext;
    private final PopupWindow window;
    private SelectThreeInOneYearAdapter adapter;


    public interface OnSelectedDeviceListener {
        void onSelectedDevice(Integer name);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnSelectedDeviceListener listener;
    private OnDismissListener dismissListener;

    public SelectThreeInOneYearPopupWindow(Context context) {
        this.mContext = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.popup_select_threeinone, null,
                false);
        initView(layout);
        int width = DensityUtil.Companion.dp2px(150f);
        window = new PopupWindow(layout, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        // Runs on every dismissal, both after a pick and after a tap outside the popup.
        window.setOnDismissListener(() -> dismissListener.onDismiss());
    }

    private void initView(View layout) {
        RecyclerView rv = layout.findViewById(R.id.rv_threeinone_recycle);
        rv.addItemDecoration(new LinearItemDecoration(mContext, 0f,
                ResourcesCompat.getColor(mContext.getResources(), android.R.color.transparent
                        , null)));
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        rv.setLayoutManager(llm);
        adapter = new SelectThreeInOneYearAdapter();
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((vh, position) -> {
            // The listener receives the tapped number itself, not its index.
            Integer data = (Integer) adapter.getItem(position);
            Log.d("invoke: ",data.toString());
            listener.onSelectedDevice(data);
            adapter.setSelect(position);
            adapter.notifyDataSetChanged();
            window.dismiss();
            return null;
        });
    }

    /**
     * Height changes on a PopupWindow apply at its next show, so call this before show.
     */
    public void setDevices(List<Integer> devices, Integer selectYear, Integer maxYear) {


        adapter.clear();
        Log.d("setDevices1: ",devices.toString());
        // selectYear must be non-null, because toString is called on it here.
        Log.d("setDevices2: ",selectYear.toString());
        // Only the first entry equal to selectYear has its index passed to setSelect. If no entry
        // matches, setSelect is not called here.
        for (int i = 0; i < devices.size(); i++) {
            Log.d("setDevices3: ",devices.get(i).toString());
            Log.d("setDevices4: ",selectYear.toString());
            if (devices.get(i).equals(selectYear)){
                adapter.setSelect(i);
                Log.d("setDevices5: ",String.valueOf(i));
                break;
            }
            
        }
        adapter.addAll(devices);
        // Lists longer than 10 get a fixed dp2px(280f) height and scroll inside it. For example,
        // 11 entries take the fixed height, while 10 wrap.
        if (devices.size()>10){
            int height = DensityUtil.Companion.dp2px(200f + 80f);
            window.setHeight(height);
        }else {
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    public void show(View anchorView) {
        // Half of the 150f width is subtracted, so with dp2px(75f) equal to 150 and a 400 px
        // anchor, xOff is 50 and the popup spans 50 to 350.
        int xOff = anchorView.getWidth() / 2 - DensityUtil.Companion.dp2px(75f);
        int yOff = DensityUtil.Companion.dp2px(7f);
        window.showAsDropDown(anchorView, xOff, yOff);
    }

    public void setOnYearListener(OnSelectedDeviceListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
