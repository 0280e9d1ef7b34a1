/*
 * Adapter for a scene panel's buttons: each row loads an icon chosen by the button's sceneSetName
 * and shows the button name and the name of its bound scene. Rows are inflated from
 * item_intelligence_scene_panel_rv, and each holder looks up its views once.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.intelligencescene

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.ScenePanelButton

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * Scene panel buttons: icon (icon_panel_button_<sceneSetName>), button name and bound scene.
 */
class IntelligenceScenePanelRVAdapter(val viewModel: IntelligenceScenePanelViewModel) :
    BaseRVAdapter<ScenePanelButton, IntelligenceScenePanelRVAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(mLayoutInflater.inflate(R.layout.item_intelligence_scene_panel_rv, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // The drawable is found by name at bind time, so sceneSetName "a" gives
        // icon_panel_button_a; a null sceneSetName becomes the text "null" in the name.
        val iconId = ResUtil.getResourceID(context, "drawable", "icon_panel_button_${item.sceneSetName}")
        ImageLoader.loadImage(iconId, holder.ivIcon)
        holder.tvName.text = item.name
        holder.tvScene.text = item.sceneName
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvScene: TextView = itemView.findViewById(R.id.tv_scene_name)
    }
}
