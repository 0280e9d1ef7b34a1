/*
 * Binds each check-wrapped Scene to a row showing an icon, the scene name, a check mark and at
 * most one badge. The icon is found by drawable name, the check mark follows the wrapper's
 * isCheck, and the badge is picked from sceneType and first.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectcombinedscene

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.entity.Scene

import kotlinx.android.synthetic.main.item_select_combined_scene.view.*

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

class SelectCombinedSceneRVAdapter :
    BaseRVAdapter<CheckWrapped<Scene>, SelectCombinedSceneRVAdapter.SelectCombinedSceneViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectCombinedSceneViewHolder {
        return SelectCombinedSceneViewHolder(
            mLayoutInflater.inflate(R.layout.item_select_combined_scene, parent, false)
        )
    }

    override fun onBindViewHolder(holder: SelectCombinedSceneViewHolder, position: Int) {
        val itemData = getItem(position).o
        val sceneIconRes =
            ResUtil.getResourceID(context, "drawable", "icon_${itemData.imgUrl}")
        ImageLoader.loadImage(sceneIconRes, holder.itemView.iv_scene_icon)
        holder.itemView.tv_scene_name.text = itemData.name
        // Reflects the wrapper flag the activity toggles, so rebinding after a tap updates the
        // mark.
        holder.itemView.iv_check.isSelected = getItem(position).isCheck
        // The branches are tested in order. sceneType 1 with first "01" shows iv_zu_or_you, any
        // other sceneType 1 shows iv_combined, any other first "01" shows iv_excellent, and all
        // else shows none. For example, sceneType 2 with "01" shows iv_excellent. Every branch
        // sets all three views because recycled rows would otherwise keep an earlier row's badge.
        if (itemData.sceneType == 1 && itemData.first.equals("01")) {
            holder.itemView.iv_combined.visibility = View.GONE
            holder.itemView.iv_excellent.visibility = View.GONE
            holder.itemView.iv_zu_or_you.visibility = View.VISIBLE
        } else if (itemData.sceneType == 1) {
            holder.itemView.iv_combined.visibility = View.VISIBLE
            holder.itemView.iv_excellent.visibility = View.GONE
            holder.itemView.iv_zu_or_you.visibility = View.GONE
        } else if (itemData.first.equals("01")) {
            holder.itemView.iv_combined.visibility = View.GONE
            holder.itemView.iv_excellent.visibility = View.VISIBLE
            holder.itemView.iv_zu_or_you.visibility = View.GONE
        } else {
            holder.itemView.iv_combined.visibility = View.GONE
            holder.itemView.iv_excellent.visibility = View.GONE
            holder.itemView.iv_zu_or_you.visibility = View.GONE
        }
    }

    /**
     * Holds no view fields. Binding reaches child views through itemView.
     */
    class SelectCombinedSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
