/*
 * Lists JsonBean2.CityBean entries by their name in layout_citypicker_item rows, colouring the row
 * at selectCityPostion red and every other row black. Clicks go from each holder to
 * onItemItemClickListener as holder plus position; with no listener set, a click does nothing. The
 * owner picks what a click selects, sets selectCityPostion, and has to notify the adapter before
 * the highlight moves.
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

class CityItemDialogRVAdapter :
    BaseRVAdapter<JsonBean2.CityBean, RecyclerView.ViewHolder>() {


    inner class CityItemDialogViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // absoluteAdapterPosition is RecyclerView.NO_POSITION (-1) once the holder is
                    // no longer bound, so a listener should check it before indexing the data.
                    onItemItemClickListener?.invoke(
                        this@CityItemDialogViewHolder,
                        absoluteAdapterPosition
                    )
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CityItemDialogViewHolder(
            LayoutInflater.from(
                context
            ).inflate(R.layout.layout_citypicker_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val item = getItem(position)

        // A null item or name sets null text, which a TextView shows as empty.
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item?.name

        // Colour is set on both branches because recycled rows keep the colour from their last
        // binding.
        if (selectCityPostion == position) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.RED)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.BLACK)
        }

    }

    var onItemItemClickListener: ((holder: CityItemDialogViewHolder, position: Int) -> Unit)? =
        null
        /**
         * Without this JVM name the property setter and setOnItemItemClickListener would compile
         * to the same signature.
         */
        @JvmName("onItemItemClickListener") set
    fun setOnItemItemClickListener(listener: (holder: CityItemDialogViewHolder, position: Int) -> Unit) { onItemItemClickListener = listener }

    var selectCityPostion = -1
}
