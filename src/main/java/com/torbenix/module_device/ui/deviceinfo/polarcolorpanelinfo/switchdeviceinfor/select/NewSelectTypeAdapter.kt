/*
 * Shows devices wrapped with a check flag as grid tiles. Each row inflates
 * group_binding_adapter_item, loads the device image, writes its name and shows a check mark from
 * the wrapped item's isCheck flag. The adapter never changes isCheck itself: the caller flips it
 * and then notifies the adapter to redraw.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device

import kotlinx.android.synthetic.main.group_binding_adapter_item.view.*

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.imageloader.ImageLoader

class NewSelectTypeAdapter :
    BaseRVAdapter<CheckWrapped<Device>, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            mLayoutInflater.inflate(R.layout.group_binding_adapter_item, parent, false)
        return NewSelectTypeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)

        // No image load is requested when imgUrl is null.
        item.o.imgUrl?.let { ImageLoader.loadImage(it, holder.itemView.iv_device) }
        holder.itemView.tv_device_name.text = item.o.name


        // INVISIBLE rather than GONE keeps the check mark's space, so a tile does not shift when
        // its selection changes.
        holder.itemView.iv_check.visibility =
            if (item.isCheck) View.VISIBLE else View.INVISIBLE
    }

    /**
     * ViewHolder
     */
    class NewSelectTypeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)
}
