/*
 * Binds BaseUrlEntity items to tiles inflated from layout_switch_url_item_rv and shows only each
 * entity's name, so the url field is never displayed here.
 */
package com.torbenix.module_user.ui.switchurl

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.BaseUrlEntity
import pers.dpal.common.base.rv.BaseRVAdapter

class SwitchUrlRVadapter : BaseRVAdapter<BaseUrlEntity, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.layout_switch_url_item_rv,
            parent, false
        )
        return WeatherViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The holder keeps no view references, so tv_name is looked up with findViewById on every
        // bind.
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
    }

    class WeatherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
