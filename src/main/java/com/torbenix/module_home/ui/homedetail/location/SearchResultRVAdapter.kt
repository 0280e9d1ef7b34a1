/*
 * Shows map search results (PoiItem) as rows with a title and an address line. The row at
 * selectedPosition gets a checked icon and a blue title, and every other row gets an unchecked
 * icon and a grey title. The selection is held as an index, so after changing it the caller must
 * rebind the affected rows for the highlight to move.
 */
package com.torbenix.module_home.ui.homedetail.location

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.core.PoiItem
import com.torbenix.module_home.R

import pers.dpal.common.base.rv.BaseRVAdapter

class SearchResultRVAdapter : BaseRVAdapter<PoiItem, RecyclerView.ViewHolder>() {

    var selectedPosition: Int = 0
        /**
         * JvmName on both accessors stops them from clashing on the JVM with the explicit
         * getSelectedPosition and setSelectedPosition below. The default of 0 highlights the first
         * result.
         */
        @JvmName("selectedPosition") get
        @JvmName("selectedPosition") set
    fun getSelectedPosition() = selectedPosition
    fun setSelectedPosition(position: Int) { selectedPosition = position }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val view: View = mLayoutInflater.inflate(R.layout.view_holder_result, parent, false)
        viewHolder = SearchResultViewHolder(view)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData: PoiItem = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = itemData.title
        // Null parts become empty and are joined with no separator, so city "X", district null and
        // snippet "Y" give "XY".
        holder.itemView.findViewById<TextView>(R.id.tv_title_sub).text =
            (itemData.cityName?:"") + (itemData.adName?:"") + (itemData.snippet?:"")

        holder.itemView.findViewById<ImageView>(R.id.img_check).setImageResource(
            if (position == selectedPosition) R.drawable.icon_xz_true else R.drawable.icon_xz_false
        )

        holder.itemView.findViewById<TextView>(R.id.tv_title).setTextColor(
            Color.parseColor(if (position == selectedPosition) "#0079FF" else "#333333")
        )
    }

    class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
