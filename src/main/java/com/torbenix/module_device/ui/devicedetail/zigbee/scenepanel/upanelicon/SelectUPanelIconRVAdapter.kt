/*
 * Shows one row per icon code string, with one row marked as selected, and draws each code's
 * drawable and display name. The drawable is looked up by resource name when each row is bound.
 * The selection is a public index that the owner changes and then refreshes.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.upanelicon

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.util.DeviceUtil

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

class SelectUPanelIconRVAdapter : BaseRVAdapter<String, SelectUPanelIconRVAdapter.SelectUPanelIconViewHolder>() {

    /**
     * Index of the highlighted row. It starts at 0, so the first item looks selected until the
     * owner sets it. Changing it redraws nothing until the owner calls notifyDataSetChanged.
     */
    var selectPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectUPanelIconViewHolder {
        return SelectUPanelIconViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_select_u_icon,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SelectUPanelIconViewHolder, position: Int) {
        holder.itemView.isSelected = position == selectPosition
        val item = getItem(position)
        // The drawable is found by name, so item "07" resolves to icon_panel_button_07.
        val iconId = ResUtil.getResourceID(context, "drawable", "icon_panel_button_$item")
        ImageLoader.loadImage(
            iconId,
            holder.itemView.findViewById<ImageView>(R.id.iv_icon)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_name).text =
            DeviceUtil.getScenePanelButtonName(item)
    }

    class SelectUPanelIconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
