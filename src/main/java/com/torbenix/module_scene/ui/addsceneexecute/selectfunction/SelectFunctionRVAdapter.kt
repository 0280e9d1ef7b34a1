/*
 * Shows a list of plain strings, one text row each, with no selection state of its own.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R

import kotlinx.android.synthetic.main.item_select_function.view.*

import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * The rows of a function list: one text each (scene type, gateway function, 开启/关闭 ...).
 */
class SelectFunctionRVAdapter : BaseRVAdapter<String, SelectFunctionRVAdapter.SelectFunctionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectFunctionViewHolder =
        SelectFunctionViewHolder(mLayoutInflater.inflate(R.layout.item_select_function, parent, false))

    override fun onBindViewHolder(holder: SelectFunctionViewHolder, position: Int) {
        // The row shows the string exactly as given; no click handling is set here.
        holder.itemView.tv_function_name.text = getItem(position)
    }

    class SelectFunctionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
