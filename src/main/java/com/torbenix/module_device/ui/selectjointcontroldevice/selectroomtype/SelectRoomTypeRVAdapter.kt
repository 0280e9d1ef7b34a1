/*
 * Binds each CheckWrapped<Device> to a grid cell from group_binding_adapter_item, showing the
 * device image, name and a check mark. The mark follows the wrapper's isCheck flag, so the code
 * that changes the flag must notify the adapter before the cell updates.
 */
package com.torbenix.module_device.ui.selectjointcontroldevice.selectroomtype

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.imageloader.ImageLoader

class SelectRoomTypeRVAdapter :
    BaseRVAdapter<CheckWrapped<Device>,  RecyclerView.ViewHolder>() {
    /**
     * Index of the picked row, -1 when none; the hosting fragment's click handler writes it.
     */
    var selected = -1
    override fun onBindViewHolder(holder:RecyclerView.ViewHolder, position: Int) {
        val item: CheckWrapped<Device> = getItem(position)
        // No image load is started for a null URL, and the image view is left as it is.
        if (item.o.imgUrl != null){
            ImageLoader.loadImage(item.o.imgUrl!!,holder.itemView.findViewById<ImageView>(R.id.iv_device))
        }
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = item.o.name
        //设置选中状态
        holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility= if (item.isCheck) View.VISIBLE else View.INVISIBLE
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ):  RecyclerView.ViewHolder {
        val view =
            mLayoutInflater.inflate(R.layout.group_binding_adapter_item, parent, false)

        return SelectRoomTypeViewHolder(
            view
        )
    }

    class SelectRoomTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )
}
