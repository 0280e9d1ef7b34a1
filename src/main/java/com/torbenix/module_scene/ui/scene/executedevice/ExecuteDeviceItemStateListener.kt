/*
 * Colours an execute-device row grey while it is being dragged and white again when it is
 * released. The object keeps no state, so one instance can serve any list.
 */
package com.torbenix.module_scene.ui.scene.executedevice

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener

internal object ExecuteDeviceItemStateListener: OnItemStateChangedListener {
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, state: Int) {
        // 2 = item is being dragged, 0 = item released
        when (state) {
            // Any other state leaves the background as it is.
            2 -> viewHolder.itemView.setBackgroundColor(Color.parseColor("#d6d6d6"))
            0 -> viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
        }
    }
}
