/*
 * Binds each BaseUrlEntity to a row that shows its url and its name. Rows are inflated from
 * layout_base_url_server_rv. The holder keeps no references to its views, so both TextViews are
 * looked up again on every bind.
 */
package com.torbenix.module_user.ui.switchurl.server

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.BaseUrlEntity
import pers.dpal.common.base.rv.BaseRVAdapter

class BaseUrlServerRVadapter : BaseRVAdapter<BaseUrlEntity, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseUrlServerViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.layout_base_url_server_rv,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_url).text = item.url
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
    }

    class BaseUrlServerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
