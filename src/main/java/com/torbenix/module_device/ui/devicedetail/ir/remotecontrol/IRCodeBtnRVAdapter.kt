/*
 * Binds each learned IR button to a row that shows its name.
 */
package com.torbenix.module_device.ui.devicedetail.ir.remotecontrol

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.IRCodeBtn
import pers.dpal.common.base.rv.BaseRVAdapter

/** The learned buttons of an IR device, one row each, by name. */
class IRCodeBtnRVAdapter : BaseRVAdapter<IRCodeBtn, IRCodeBtnRVAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once when the holder is made, not on every bind.
         */
        val tvName: TextView = itemView.findViewById(R.id.tv_ir_button_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(mLayoutInflater.inflate(R.layout.item_ir_button, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A recycled holder gets the new name on each bind.
        holder.tvName.text = getItem(position).name
    }
}
