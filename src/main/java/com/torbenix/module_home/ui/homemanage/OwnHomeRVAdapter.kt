/*
 * Binds Home rows for display only: the name and one formatted line of room and device counts. No
 * click handling is set here.
 */
package com.torbenix.module_home.ui.homemanage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.service_home.db.entity.Home
import pers.dpal.common.base.rv.BaseRVAdapter

/** The homes the user owns: name, rooms and devices. */
class OwnHomeRVAdapter : BaseRVAdapter<Home, OwnHomeRVAdapter.OwnHomeViewHolder>() {

    /**
     * A plain holder; the views are looked up again on every bind.
     */
    class OwnHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OwnHomeViewHolder(mLayoutInflater.inflate(R.layout.item_own_home_rv, parent, false))

    override fun onBindViewHolder(holder: OwnHomeViewHolder, position: Int) {
        val home = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_home_name).text = home.name
        /**
         * The format string receives roomCount first and deviceCount second, so its placeholders
         * must follow that order.
         */
        holder.itemView.findViewById<TextView>(R.id.tv_home_info).text =
            context.getString(R.string.home_manage_home_info, home.roomCount, home.deviceCount)
    }
}
