/*
 * Renders each TypeBean as a single TextView tile showing its name. The item layout's root must be
 * a TextView, or the cast in onCreateViewHolder throws.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import pers.dpal.common.base.rv.BaseRVAdapter

/** Tiles of the lamp mode and scene pages, one [TypeBean] each. */
class TypeAdapter : BaseRVAdapter<TypeBean, TypeAdapter.TypeHolder>() {

    /**
     * The holder keeps the root view itself, so binding needs no lookup.
     */
    class TypeHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TypeHolder(mLayoutInflater.inflate(R.layout.item_lamp_type, parent, false) as TextView)

    override fun onBindViewHolder(holder: TypeHolder, position: Int) {
        holder.textView.text = getItem(position).name
    }
}
