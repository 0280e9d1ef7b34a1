/*
 * Shows a narrow drop-down popup listing sound effect names and reports the index of the tapped
 * row to the listener passed to the constructor, then closes itself. The constructor wires the
 * list before building the PopupWindow. setSoundEffects fills the list, and show places the popup
 * under an anchor view.
 */
package com.torbenix.module_device.popup.selectsoundeffect;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbenix.module_device.R;

import java.util.List;

import pers.dpal.common.util.DensityUtil;

public class SelectSoundEffectWindow {

    private final Context mContext;
    private final PopupWindow window;
    private SelectSoundEffectAdapter adapter;

    public interface OnSelectSoundEffectListener {
        void onSelectedSoundEffect(int which);
    }

    private OnSelectSoundEffectListener listener;

    public SelectSoundEffectWindow(Context context, OnSelectSoundEffectListener listener) {
        this.mContext = context;
        this.listener = listener;
        // Inflated with no parent, so the popup sets its own size: a fixed dp2px(80f) width and a
        // wrapped height.
        View layout = LayoutInflater.from(context).inflate(R.layout.popup_select_sound_effect, null,
                false);
        initView(layout);
        int width = DensityUtil.Companion.dp2px(80f);
        window = new PopupWindow(layout, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A non-null background, together with outside touch, lets a tap outside the popup close
        // it.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
    }

    private void initView(View layout) {
        RecyclerView rv = layout.findViewById(R.id.rv_select_sound_effect);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        rv.setLayoutManager(llm);
        adapter = new SelectSoundEffectAdapter();
        rv.setAdapter(adapter);
        // A tap reports only the position, not the effect's text, and then dismisses. The callback
        // type needs a return value, so it returns null.
        adapter.setOnItemClickListener((vh, position) -> {
            adapter.notifyDataSetChanged();
            listener.onSelectedSoundEffect(position);
            window.dismiss();
            return null;
        });
    }

    public void setSoundEffects(List<String> soundEffects) {
        adapter.clear();
        adapter.addAll(soundEffects);
        adapter.notifyDataSetChanged();
    }

    public void show(View anchorView) {
        // dp2px(40f) is half the width, which centers the popup under the anchor. If dp2px(40f) is
        // 80 and the anchor is 200 px wide, xOff is 20 and the popup spans 20 to 180.
        int xOff = anchorView.getWidth() / 2 - DensityUtil.Companion.dp2px(40f);
        int yOff = -DensityUtil.Companion.dp2px(0f);
        window.showAsDropDown(anchorView, xOff, yOff);
    }
}
