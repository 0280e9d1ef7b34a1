/*
 * Binds each Device in a RecyclerView list to a row showing a name, a room and an image. A device
 * that is null or has a null or empty zigbeeMac is drawn as missing. That row gets a fixed red
 * label and a hidden room, plus a default image chosen by its od2 code. Any other device shows its
 * own name, room and imgUrl, with the label in black. Every bind looks up the child views by id,
 * and the adapter keeps no state of its own beyond what getItem returns.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupinformation

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class GroupInformationAdapter : BaseRVAdapter<Device?, RecyclerView.ViewHolder>() {

    /**
     * One holder type serves every row. It keeps no view references, so onBindViewHolder looks up
     * each child view by id on every bind.
     */
    class GroupInforViewModel(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.group_information_item1, parent, false)
        return GroupInforViewModel(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = getItem(position)
        // A null bean also takes this branch, since bean?.zigbeeMac is then null. Its od2 then
        // matches no case, so no default image is loaded.
        if (bean?.zigbeeMac.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.tv_groupname).text = "查无此设备"
            holder.itemView.findViewById<TextView>(R.id.tv_groupname).setTextColor(Color.RED)

            // In this branch the room line is hidden whatever roomName holds.
            holder.itemView.findViewById<TextView>(R.id.tv_roomname).visibility = View.GONE

            //按设备类型显示默认图片
            when (bean?.od2) {
                "0FAA0B03" -> {
                    ImageLoader.loadImage(
                        "http://img.devicecloud.example/assets/devices/0faa/0faa0b02_dengdai.png",
                        holder.itemView.findViewById(R.id.iv_img)
                    )
                }

                "0FAA0D03", "0FAA0D02" -> {
                    ImageLoader.loadImage(
                        "http://img.devicecloud.example/assets/devices/0faa/0faa0d02.png",
                        holder.itemView.findViewById(R.id.iv_img)
                    )

                }

                "0FAA0E02" -> {
                    ImageLoader.loadImage(
                        "http://img.devicecloud.example/assets/devices/0faa/0faa0e02.png",
                        holder.itemView.findViewById(R.id.iv_img)
                    )
                }

                else -> {

                }
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_groupname).text = bean?.name
            if (bean?.roomName.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.tv_roomname).visibility = View.GONE
            } else {
                // VISIBLE is set on purpose, because a recycled holder may come from a
                // missing-device row where the room line was hidden.
                holder.itemView.findViewById<TextView>(R.id.tv_roomname).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_roomname).text = bean?.roomName
            }
            // A null imgUrl is passed on to ImageLoader as an empty string.
            ImageLoader.loadImage(
                bean?.imgUrl ?: "",
                holder.itemView.findViewById(R.id.iv_img)
            )
            // Black is set again here, since a recycled row may still carry the red color set for
            // a missing device.
            holder.itemView.findViewById<TextView>(R.id.tv_groupname)
                .setTextColor(Color.BLACK)


        }
    }
}
