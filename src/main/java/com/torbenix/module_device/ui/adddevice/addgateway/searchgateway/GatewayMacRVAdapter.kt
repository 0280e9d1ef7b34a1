/*
 * Lists Gateway items by zigbeeMac and shows the check mark only on the row whose position equals
 * select. Changing select does not redraw any row; the caller must notify the adapter.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.searchgateway

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Gateway
import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * Gateways found by the LAN search; [select] is the checked row (-1 none).
 */
class GatewayMacRVAdapter : BaseRVAdapter<Gateway, GatewayMacRVAdapter.GatewayMacViewHolder>() {
    var select = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GatewayMacViewHolder(mLayoutInflater.inflate(R.layout.item_gateway_mac_rv, parent, false))

    override fun onBindViewHolder(holder: GatewayMacViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_mac).text = item.zigbeeMac
        // INVISIBLE rather than GONE keeps the row layout the same whether checked or not.
        holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
            if (position == select) View.VISIBLE else View.INVISIBLE
    }

    class GatewayMacViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
