/*
 * Shows each string as a row title in layout_human_infrared_mode_item, fills a second line from a
 * fixed text chosen by a keyword in that title, and colours the title of the row at the selected
 * index differently. The selection is a private index behind getSelect and setSelect, and setting
 * it does not redraw the list.
 */
package pers.dpal.common.dialog.dialogadapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import pers.dpal.common.R
import pers.dpal.common.base.rv.BaseRVAdapter

class HumanInfraredModeRVAdapter :
    BaseRVAdapter<String, RecyclerView.ViewHolder>() {


    class HumanInfraredModeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HumanInfraredModeViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.layout_human_infrared_mode_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)

        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item

        // Keywords are checked in this order, so a title holding more than one gets the first
        // match's text; a title with none leaves tv_content as this method found it.
        if (item.contains("感应")) {
            holder.itemView.findViewById<TextView>(R.id.tv_content).text = "过道、玄关、起夜等"
        } else if (item.contains("存在")) {
            holder.itemView.findViewById<TextView>(R.id.tv_content).text = "客厅、书房、办公室等"
        } else if (item.contains("自定义")) {
            holder.itemView.findViewById<TextView>(R.id.tv_content).text = "自由设置"
        }


        // Both branches set a colour because recycled rows would otherwise keep the previous
        // binding's colour.
        if (select == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_title)
                .setTextColor(Color.parseColor("#1651E5"))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_title)
                .setTextColor(Color.parseColor("#818181"))
        }

    }


    /**
     * Defaults to 0, highlighting the first row until setSelect is called.
     */
    private var select = 0
    fun getSelect() = select
    fun setSelect(select: Int) { this.select = select }

}
