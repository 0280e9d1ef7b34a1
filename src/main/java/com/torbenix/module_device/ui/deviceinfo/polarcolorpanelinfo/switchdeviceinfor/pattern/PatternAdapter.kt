/*
 * Lists the linkage modes and draws each row's name and check mark from that item's own isCheck
 * flag. selectedPosition is only stored here and the check shown does not follow it, so changing
 * the pick means changing the items' flags and redrawing.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.pattern

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.PatternEntity

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped

/** Request code of the custom-linkage screen started from the pattern picker. */
const val SWITCHINFOR = 1002

/** The linkage modes (sync, switch, custom) with a check on the picked one. */
class PatternAdapter : BaseRVAdapter<CheckWrapped<PatternEntity>, RecyclerView.ViewHolder>() {

    /**
     * Renamed for the JVM because the property's setter would clash with setSelectedPosition
     * below, which has the same signature.
     */
    @set:JvmName("assignSelectedPosition")
    var selectedPosition = -1

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_pattern, parent, false)
        return PatternViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_pattern_name).text = item.o.name
        // INVISIBLE, not GONE, so the row keeps its layout whether checked or not.
        holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility = if (item.isCheck) View.VISIBLE else View.INVISIBLE
    }

    class PatternViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
