/*
 * Shows one row per weekday, with each WeeklyBean's weekly text as its label and the
 * CheckWrapped's isCheck flag as the check icon's selected state. The activity handles taps: it
 * flips isCheck and calls notifyItemChanged, so onBindViewHolder redraws the icon.
 */
package com.torbenix.module_scene.ui.address.selectdate

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.WeeklyBean

import kotlinx.android.synthetic.main.layout_item_selectdate.view.*

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped

class SelectDateRVAdapter: BaseRVAdapter<CheckWrapped<WeeklyBean>, SelectDateRVAdapter.SelectDateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectDateViewHolder {
        val view = mLayoutInflater.inflate(R.layout.layout_item_selectdate, parent, false)
        return SelectDateViewHolder(view)
    }

    override fun onBindViewHolder(holder: SelectDateViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.tv_home_name.text = item.o.weekly
        holder.itemView.iv_check.isSelected = item.isCheck
    }


    /**
     * Holds no view fields; onBindViewHolder reaches the views through synthetic properties on
     * itemView.
     */
    class SelectDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
