/*
 * Wraps a 150 dp wide PopupWindow around a RecyclerView of devices. setDevices refills the adapter
 * and sizes the window, and show centres the popup under an anchor. A tapped row goes to the
 * listener, is marked as selected, and closes the popup. The constructor calls initView, so the
 * adapter exists before any other call.
 */
package com.torbenix.module_device.popup.selectdevicelog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbenix.module_device.R;
import com.torbenix.service_device.db.entity.Device;

import java.util.List;

import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration;
import pers.dpal.common.util.DensityUtil;

/**
 * Drop-down list of the devices that have logs; a pick is passed to {@link #listener}.
 */
public class SelectDeviceLogPopupWindow {

    private final Context mContext;
    private final PopupWindow window;
    private SelectDeviceLogAdapter adapter;

    public interface OnSelectedDeviceListener {
        void onSelectedDevice(Device device);
    }

    private OnSelectedDeviceListener listener;

    public SelectDeviceLogPopupWindow(Context context) {
        this.mContext = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.popup_select_threeinone, null, false);
        initView(layout);
        int width = DensityUtil.Companion.dp2px(150f);
        window = new PopupWindow(layout, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
    }

    public OnSelectedDeviceListener getListener() {
        return listener;
    }

    public void setListener(OnSelectedDeviceListener listener) {
        this.listener = listener;
    }

    private void initView(View layout) {
        RecyclerView rv = layout.findViewById(R.id.rv_threeinone_recycle);
        rv.addItemDecoration(new LinearItemDecoration(mContext, 0f,
                ResourcesCompat.getColor(mContext.getResources(), android.R.color.transparent, null)));
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new SelectDeviceLogAdapter();
        rv.setAdapter(adapter);
        adapter.setOnItemClickListener((vh, position) -> {
            // The listener receives the device before the selection is redrawn; with no listener
            // set, the row is still marked and the popup still closes.
            if (listener != null) listener.onSelectedDevice(adapter.getItem(position));
            adapter.setSelectPosition(position);
            adapter.notifyDataSetChanged();
            window.dismiss();
            return null;
        });
    }

    public void setDevices(List<Device> devices) {
        adapter.clear();
        if (devices != null) adapter.addAll(devices);
        // More than ten devices caps the height at 280 dp so that the list scrolls: eleven devices
        // get 280 dp, while ten or fewer wrap their content.
        if (devices != null && devices.size() > 10) {
            window.setHeight(DensityUtil.Companion.dp2px(280f));
        } else {
            window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void show(View anchorView) {
        // Half the anchor's width minus half the popup's 150 dp centres the popup; for a 100 dp
        // anchor the offset is -25 dp, so the popup extends 25 dp past each side.
        int xOff = anchorView.getWidth() / 2 - DensityUtil.Companion.dp2px(75f);
        window.showAsDropDown(anchorView, xOff, DensityUtil.Companion.dp2px(7f));
    }
}
