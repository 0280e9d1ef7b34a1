/*
 * Lists selectable child AC slots wrapped in CheckWrapped. Each row shows the wrapped item's name
 * and mirrors isCheck through the check icon's selected state. The adapter itself never changes
 * the flag.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.centerac.selectcenterchildac

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.CenterChildAc
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped

/** The free child AC slots with their check marks. */
class SelectCenterChildAcRVAdapter : BaseRVAdapter<CheckWrapped<CenterChildAc>, SelectCenterChildAcRVAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tv_child_ac_name)
        val ivCheck: ImageView = itemView.findViewById(R.id.iv_check)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(mLayoutInflater.inflate(R.layout.item_select_center_child_ac, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.tvName.text = item.o.name
        // Set on every bind, so a recycled row never keeps the previous item's check state.
        holder.ivCheck.isSelected = item.isCheck
    }
}
