/*
 * Binds each Scene to one row of the common-scene picker. Each row shows the scene's name, a check
 * mark tied to isShow, and an icon resolved from imgUrl. It also shows at most one of three
 * badges, chosen from sceneType and first. Rows are recycled, so every binding sets each view's
 * visibility explicitly.
 */
package com.torbenix.module_scene.ui.selectcommon

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.entity.Scene
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

class SelectCommonRVAdapter : BaseRVAdapter<Scene, SelectCommonRVAdapter.SelectCommonViewHolder>() {

    class SelectCommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectCommonViewHolder {
        /**
         * attachToRoot is false because RecyclerView attaches the row itself.
         */
        val view = mLayoutInflater.inflate(R.layout.item_select_common_scene, parent, false)
        return SelectCommonViewHolder(view)
    }

    override fun onBindViewHolder(holder: SelectCommonViewHolder, position: Int) {
        val scene = getItem(position)

        holder.itemView.findViewById<TextView>(R.id.tv_scene_name).text = scene.name
        holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
            if (scene.isShow == 1) View.VISIBLE else View.INVISIBLE
        // For example, imgUrl "home" becomes "icon_home", which ResUtil resolves as a drawable
        // resource id.
        var imgUrl = "icon_${scene.imgUrl}"
        val imgId = ResUtil.getResourceID(context, "drawable", imgUrl)
        ImageLoader.loadImage(imgId, holder.itemView.findViewById(R.id.iv_scene))

        // Branch order sets precedence: sceneType 1 with first "01" shows only iv_zu_or_you;
        // sceneType 2 with first "01" shows iv_excellent; sceneType 2 with any other first shows
        // no badge.
        if (scene.sceneType == 1 && scene.first == "01") {//可以组合并且为可以展示
            holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.VISIBLE
        } else if (scene.sceneType == 1) {//可以组合
            holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.GONE
        } else if (scene.first == "01") {//可以展示
            holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.iv_combined).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_excellent).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.iv_zu_or_you).visibility = View.GONE
        }
    }
}
