/*
 * Wraps a PopupWindow that holds one title label: setTitle fills the label, and show drops the
 * popup 4 dp below an anchor.
 */
package com.torbenix.module_device.popup.selectdevice;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torbenix.module_device.R;

import pers.dpal.common.util.DensityUtil;

/**
 * Shows the full text of a tapped function chip under it.
 */
public class SelectDevicePopupWindow {

    private final PopupWindow window;
    private final TextView tvTitle;

    public SelectDevicePopupWindow(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.popup_select_device, null, false);
        tvTitle = layout.findViewById(R.id.tv_title);
        // The popup is focusable and outside-touchable and has a background set, so a tap outside
        // it or Back closes it; the transparent drawable leaves only the layout's own look.
        window = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void show(View anchorView) {
        // With no x offset, the popup's left edge lines up with the anchor's left edge.
        window.showAsDropDown(anchorView, 0, DensityUtil.Companion.dp2px(4f));
    }
}
