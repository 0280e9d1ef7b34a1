/*
 * Shows a drop-down popup of integer entries with the current value marked, and reports the tapped
 * value through listeners set after construction. setDevices fills the adapter, marks the entry
 * equal to selectYear and sizes the window. show then places the popup under an anchor. A tap
 * first calls the selection listener, then marks that row and dismisses. The dismissal in turn
 * fires the dismiss listener, so both listeners must be set before the user can tap.
 */
package com.torbenix.module_device.popup.selectthreeinonelog.month;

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

public class SelectThreeInOneMonthPopupWindow {

    private final Context mContext;
    private final PopupWindow window;
    private SelectThreeInOneMonthAdapter adapter;


    public interface OnSelectedDeviceListener {
        void onSelectedDevice(Integer name);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnSelectedDeviceListener listener;
    private OnDismissListener dismissListener;

    public SelectThreeInOneMonthPopupWindow(Context context) {
        this.mContext = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.popup_select_threeinone, null,
                false);
        initView(layout);
        int width = DensityUtil.Companion.dp2px(150f);
        window = new PopupWindow(layout, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        // Every dismissal, whether from a pick or from a tap outside, goes to dismissListener, so
        // setOnDismissListener must be called before show.
        window.setOnDismissListener(() -> dismissListener.onDismiss());
    }

    private void initView(View layout) {
        RecyclerView rv = layout.findViewById(R.id.rv_threeinone_recycle);
        rv.addItemDecoration(new LinearItemDecoration(mContext, 0f,
                ResourcesCompat.getColor(mContext.getResources(), android.R.color.transparent
                        , null)));
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        rv.setLayoutManager(llm);
        adapter = new SelectThreeInOneMonthAdapter();
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((vh, position) -> {
            // The selection listener receives the entry's value itself, not its position.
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
     * Call this before show, because a height change on a PopupWindow takes effect the next time
     * it is shown. An empty list marks nothing and wraps its height.
     */
    public void setDevices(List<Integer> devices, Integer selectYear) {


        adapter.clear();
        // Stops at the first entry equal to selectYear. A null selectYear matches nothing, and
        // when nothing matches, setSelect is not called here.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).equals(selectYear)){
                adapter.setSelect(i);
                break;
            }

        }
        adapter.addAll(devices);
        // More than 10 entries get a fixed height of dp2px(280f) and scroll inside it. For
        // example, 12 entries take the fixed height, while 10 wrap to fit.
        if (devices.size()>10){
            int height = DensityUtil.Companion.dp2px(200f + 80f);
            window.setHeight(height);
        }else {
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    public void show(View anchorView) {
        // dp2px(75f) is half of the 150f width, so the popup is centered under the anchor and
        // drops dp2px(7f) below it.
        int xOff = anchorView.getWidth() / 2 - DensityUtil.Companion.dp2px(75f);
        int yOff = DensityUtil.Companion.dp2px(7f);
        window.showAsDropDown(anchorView, xOff, yOff);
    }

    /**
     * Must be set before the first tap, because the click handler calls it directly.
     */
    public void setListener(OnSelectedDeviceListener listener) {
        this.listener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
