/*
 * Shows brand names and searches them by typed text. Filter's worker step takes matches from a
 * full list kept in this adapter, and its publish step hands them to setList, so the rows shown
 * shrink to the matches.
 */
package com.torbenix.module_device.ui.adddevice.addir.selectacbrand

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.ACBrand
import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * Brand list; [getFilter] narrows it to the brands whose name contains the typed text.
 */
class SelectAcBrandRVAdapter : BaseRVAdapter<ACBrand, SelectAcBrandRVAdapter.BrandViewHolder>(), Filterable {
    /**
     * Full brand list, captured on the first filter call. It is kept because publishResults puts
     * only matches into the adapter, so each query must search this copy rather than what the last
     * query left.
     */
    private val allBrands = mutableListOf<ACBrand>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BrandViewHolder(mLayoutInflater.inflate(R.layout.item_select_ac_brand_rv, parent, false))

    override fun onBindViewHolder(holder: BrandViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_brand_name).text = getItem(position).name
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // Filled only while empty, so the copy is taken once; if the adapter is still empty,
            // the copy stays empty and the next call tries again.
            if (allBrands.isEmpty()) allBrands.addAll(items)
            // A null query becomes empty text, which every name contains, so all brands come back.
            val text = constraint?.toString() ?: ""
            // Case-sensitive substring match: "ab" matches "Cab" but not "AB".
            return FilterResults().apply { values = allBrands.filter { it.name.contains(text) } }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            setList(results.values as List<ACBrand>)
        }
    }

    class BrandViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
