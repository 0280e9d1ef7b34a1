/*
 * Binds each CheckWrapped<Device> to a row showing its check mark, image, name and room label. The
 * check state is stored in the wrapper, not the view. The activity toggles isCheck and calls
 * notifyItemChanged, which redraws the row through onBindViewHolder.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction.newcenterchildac

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.service_device.db.entity.Device

import kotlinx.android.synthetic.main.item_new_center_ac_item.view.*

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.imageloader.ImageLoader

//添加执行设备 recycleview 适配器
class NewCenterChildAcSceneRVdapter
    : BaseRVAdapter<CheckWrapped<Device>, NewCenterChildAcSceneRVdapter.NewCenterChildAcSceneViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewCenterChildAcSceneViewHolder {
        return NewCenterChildAcSceneViewHolder(
            mLayoutInflater.inflate(R.layout.item_new_center_ac_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: NewCenterChildAcSceneViewHolder, position: Int) {
        val wrapped = getItem(position)
        holder.itemView.iv_check.isSelected = wrapped.isCheck
        // A null image URL is passed to the loader as an empty string.
        ImageLoader.loadImage(wrapped.o.imgUrl?:"", holder.itemView.iv_child_ac)
        holder.itemView.tv_child_ac_name.text = wrapped.o.name
        // Both branches set visibility because holders are reused, and a row without a room must
        // not keep an earlier row's label.
        if (wrapped.o.roomName.isNullOrEmpty()) {
            holder.itemView.card_view.visibility = View.GONE
        } else {
            holder.itemView.card_view.visibility = View.VISIBLE
            holder.itemView.tv_room_name.text = wrapped.o.roomName.toString()
        }



    }

    //待执行设备
    class NewCenterChildAcSceneViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
