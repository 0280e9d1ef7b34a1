/*
 * Binds RoomDelegate rows to the room layout, showing the name, a device count and an icon chosen
 * by the room's imgUrl.
 */
package com.torbenix.module_home.ui.roommanage

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.RoomDelegate
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil

/** The rooms of a home: icon, name and device count. */
class RoomManageRvAdapter : BaseRVAdapter<RoomDelegate, RoomManageRvAdapter.RoomViewHolder>() {

    class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RoomViewHolder(mLayoutInflater.inflate(R.layout.item_room_manage_rv, parent, false))

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        /**
         * A delegate with no room binds nothing and leaves the row's views as they were.
         */
        val room = getItem(position).room ?: return
        holder.itemView.findViewById<TextView>(R.id.tv_room_name).text = room.name
        holder.itemView.findViewById<TextView>(R.id.tv_room_device_num).text =
            context.getString(R.string.room_manage_device_count, room.deviceCount)
        /**
         * The drawable is looked up by name, so imgUrl "room" gives "icon_room". A result of 0 is
         * taken as not found, and the default icon is used.
         */
        val icon = ResUtil.getResourceID(context, "drawable", "icon_${room.imgUrl}")
        holder.itemView.findViewById<ImageView>(R.id.iv_room)
            .setImageResource(if (icon != 0) icon else R.drawable.icon_room)
    }
}
