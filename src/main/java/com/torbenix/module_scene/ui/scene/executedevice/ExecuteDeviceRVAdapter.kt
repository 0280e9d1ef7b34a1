/*
 * Shows the actions of a scene or automation, one row per SmartExecuteDevice. Each holder sets its
 * three click listeners once, in init. Each click finds its row through bindingAdapterPosition at
 * click time, so a recycled holder reports the item it is showing now. One listener set from
 * outside receives the item, the option number and the index.
 */
package com.torbenix.module_scene.ui.scene.executedevice

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * The action rows of a scene or automation: icon, state and delay. A tap on the state gives
 * option 0, on the delay 1, on the edit arrow 2, with the row's index.
 */
class ExecuteDeviceRVAdapter : BaseRVAdapter<SmartExecuteDevice, ExecuteDeviceRVAdapter.ExecuteDeviceViewHolder>() {

    /**
     * There is only one listener; until it is set, clicks on any row do nothing.
     */
    private var onItemOptionClickListener: ((SmartExecuteDevice, Int, Int) -> Unit)? = null

    fun setOnItemOptionClickListener(listener: (SmartExecuteDevice, Int, Int) -> Unit) {
        onItemOptionClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ExecuteDeviceViewHolder(mLayoutInflater.inflate(R.layout.item_execute_device, parent, false))

    inner class ExecuteDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_execute_state).setOnClickListener { option(0) }
            itemView.findViewById<TextView>(R.id.tv_execute_delay).setOnClickListener { option(1) }
            itemView.findViewById<ImageView>(R.id.iv_execute_edit).setOnClickListener { option(2) }
        }

        private fun option(type: Int) {
            val position = bindingAdapterPosition
            // Clicks while the row is being removed or laid out again, when there is no position,
            // are dropped.
            if (position != RecyclerView.NO_POSITION) onItemOptionClickListener?.invoke(getItem(position), type, position)
        }
    }

    override fun onBindViewHolder(holder: ExecuteDeviceViewHolder, position: Int) {
        val data = getItem(position)
        // The icon is the drawable named "icon_" plus imgName; imgName "lamp" loads icon_lamp.
        ImageLoader.loadImage(ResUtil.getResourceID(context, "drawable", "icon_${data.imgName}"),
            holder.itemView.findViewById(R.id.iv_execute_icon))
        holder.itemView.findViewById<TextView>(R.id.tv_execute_state).text = data.stateDes
        // A null or non-numeric minute or second value counts as 0.
        val minute = data.deleyTimeMinute?.toIntOrNull() ?: 0
        val second = data.deleyTimeSecond?.toIntOrNull() ?: 0
        // For example, 1 minute and 30 seconds reads "延时1分30秒"; both zero reads "无延时".
        holder.itemView.findViewById<TextView>(R.id.tv_execute_delay).text =
            if (minute == 0 && second == 0) "无延时" else "延时${minute}分${second}秒"
    }
}
