/*
 * Shows a list of integers as text in layout_human_infrared_minute_item rows and colours the title
 * of the row at the selected index differently from the rest. The selection lives in a private
 * field read and written through getSelect and setSelect; changing it does not rebind rows.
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

class HumanInfraredMinuteRVAdapter :
    BaseRVAdapter<Int, RecyclerView.ViewHolder>() {


    /**
     * Nested, not inner, since it handles no clicks and needs no reference to the adapter.
     */
    class HumanInfraredMinuteViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return HumanInfraredMinuteViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.layout_human_infrared_minute_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)

        // Both colours are set each bind so a recycled row does not keep the highlight from an
        // earlier position.
        if (select == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_title)
                .setTextColor(Color.parseColor("#1651E5"))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_title)
                .setTextColor(Color.parseColor("#818181"))
        }

        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.toString()
    }


    /**
     * Starts at 0, so the first row is highlighted before any setSelect call.
     */
    private var select = 0
    fun getSelect() = select
    fun setSelect(select: Int) { this.select = select }

}
