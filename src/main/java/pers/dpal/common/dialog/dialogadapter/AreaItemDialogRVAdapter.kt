/*
 * Shows a list of strings as rows of layout_citypicker_item, drawing the row whose index equals
 * selectAreaPostion in red and all others in black. Each row forwards its clicks to
 * onItemItemClickListener with its adapter position, and the caller decides what a click means and
 * updates selectAreaPostion itself.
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

class AreaItemDialogRVAdapter :
    BaseRVAdapter<String, RecyclerView.ViewHolder>() {


    /**
     * Inner so each click reads whatever listener the adapter holds at click time, not one
     * captured when the holder was built.
     */
    inner class AreaItemDialogViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onItemItemClickListener?.invoke(
                        this@AreaItemDialogViewHolder,
                        absoluteAdapterPosition
                    )
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AreaItemDialogViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.layout_citypicker_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)

        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item

        // The default of -1 matches no position, so no row is red until a selection is set;
        // assigning the field alone does not redraw rows.
        if (selectAreaPostion == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.RED)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.BLACK)
        }

    }

    var onItemItemClickListener: ((holder: AreaItemDialogViewHolder, position: Int) -> Unit)? =
        null
        /**
         * The renamed setter keeps its JVM name from clashing with setOnItemItemClickListener,
         * which takes the same function type.
         */
        @JvmName("onItemItemClickListener") set
    fun setOnItemItemClickListener(listener: (holder: AreaItemDialogViewHolder, position: Int) -> Unit) { onItemItemClickListener = listener }

    var selectAreaPostion = -1
}
