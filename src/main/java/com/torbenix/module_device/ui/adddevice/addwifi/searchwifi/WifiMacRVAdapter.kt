/*
 * Lists the MACs of the devices found, with a check mark on at most one row, chosen by index.
 */
package com.torbenix.module_device.ui.adddevice.addwifi.searchwifi

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * WiFi devices reported by ESP-Touch; one row can be checked.
 */
class WifiMacRVAdapter : BaseRVAdapter<Device, WifiMacRVAdapter.WifiMacViewHolder>() {
    /**
     * Index of the checked row; -1 matches no position, so no row is checked.
     */
    private var select = -1

    fun getSelect() = select

    /**
     * Only stores the index; the caller must refresh the list for the check mark to move.
     */
    fun setSelect(select: Int) {
        this.select = select
    }

    /**
     * Appends to items without notifying, so the new row appears only after the caller refreshes
     * the list.
     */
    fun addDevice(device: Device) {
        items.add(device)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        WifiMacViewHolder(mLayoutInflater.inflate(R.layout.item_gateway_mac_rv, parent, false))

    override fun onBindViewHolder(holder: WifiMacViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_mac).text = getItem(position).mac
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether checked
        // or not.
        holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
            if (position == select) View.VISIBLE else View.INVISIBLE
    }

    class WifiMacViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
