/*
 * Binds a list of wallpaper keys to rows, loading each key's drawable and showing a check mark and
 * in-use label only on the row whose key equals selectedWallpaper. The selection is read only
 * while binding, so a change appears only on rows bound afterwards.
 */
package com.torbenix.module_home.ui.homedetail

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_home.R

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

class HomeWallpaperRVAdapter : BaseRVAdapter<String, RecyclerView.ViewHolder>() {

    /**
     * Key of the wallpaper marked as in use; it defaults to the same "home_01" key that
     * HomeManageViewModel.addHome gives new homes.
     */
    var selectedWallpaper: String = "home_01"
        @JvmName("selectedWallpaper") set
    fun setSelectedWallpaper(wallpaper: String) { selectedWallpaper = wallpaper }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val view: View = mLayoutInflater.inflate(R.layout.item_home_detail_wallpaper_rv, parent, false)
        viewHolder = HomeWallpaperViewHolder(view)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData: String = getItem(position)
        // The drawable is looked up by a name built from the key, so "home_01" resolves to the
        // drawable bg_home_01.
        val resId = ResUtil.getResourceID(context, "drawable", "bg_${itemData}")
        ImageLoader.loadImage(
            resId,
            holder.itemView.findViewById<ImageView>(R.id.iv_wallpaper)
        )

        // Both branches set visibility because holders are recycled. INVISIBLE keeps the markers'
        // space, so the row layout does not shift.
        if (selectedWallpaper == itemData) {
            holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_is_using).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility = View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_is_using).visibility = View.INVISIBLE
        }



    }


    class HomeWallpaperViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
