/*
 * Lists top-level JsonBean2 entries by name, one layout_citypicker_item row each, with the row at
 * selectProvincePostion drawn red and the rest black. Each holder reports taps to
 * onItemItemClickListener together with its current adapter position. The adapter never changes
 * selectProvincePostion on its own; the code that handles the tap sets it and refreshes the list.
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
import pers.dpal.common.entity.JsonBean2

class CityPickerDialogRVAdapter :
    BaseRVAdapter<JsonBean2, RecyclerView.ViewHolder>() {


    /**
     * Inner rather than nested because the click handler reads the outer adapter's
     * onItemItemClickListener.
     */
    inner class CityPickerDialogViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onItemItemClickListener?.invoke(
                        this@CityPickerDialogViewHolder,
                        absoluteAdapterPosition
                    )
                }
            })
        }
    }

    /**
     * Inflating with attachToRoot false applies the parent's layout params while leaving
     * RecyclerView to add the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CityPickerDialogViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.layout_citypicker_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)

        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item?.name

        // With the default -1 no row matches, since bound positions start at 0.
        if (selectProvincePostion == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.RED)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.BLACK)
        }

    }

    var onItemItemClickListener: ((holder: CityPickerDialogViewHolder, position: Int) -> Unit)? =
        null
        /**
         * Gives the setter a distinct JVM name so it does not collide with the explicit
         * setOnItemItemClickListener function.
         */
        @JvmName("onItemItemClickListener") set
    fun setOnItemItemClickListener(listener: (holder: CityPickerDialogViewHolder, position: Int) -> Unit) { onItemItemClickListener = listener }

    var selectProvincePostion = -1
}
