/*
 * Binds organization-code entities to tiles inflated from layout_base_url_server_rv, showing the
 * code from url in tv_url and its label from name in tv_name.
 */
package com.torbenix.module_user.ui.switchurl.organization

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.BaseUrlEntity
import pers.dpal.common.base.rv.BaseRVAdapter

class BaseOrganizationRVadapter : BaseRVAdapter<BaseUrlEntity, RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_base_url_server_rv,
            parent, false
        )
        return BaseOrganizationViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getItem(position) returns the same entity that BaseOrganizationActivity's click listener
        // reads by position.
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_url).text = item.url
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
    }

    /**
     * Holds no view references, so onBindViewHolder finds both TextViews again on each bind.
     */
    class BaseOrganizationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
