/*
 * RecyclerView adapter over BaseRVAdapter's list of ScenePanelButton items. Each row inflates
 * item_panel_scene and shows the button's name and the name of its bound scene, as stored on the
 * item.
 */
package com.torbenix.module_device.ui.polarcolorswitch.panelscene

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.ScenePanelButton
import pers.dpal.common.base.rv.BaseRVAdapter

/** The panel's buttons: button name and the scene bound to it. */
class PanelSceneAdapter(val viewModel: PanelSceneViewModel) : BaseRVAdapter<ScenePanelButton, PanelSceneAdapter.ButtonHolder>() {

    /**
     * Plain holder with no cached views, so each bind looks its text views up by id.
     */
    class ButtonHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ButtonHolder(mLayoutInflater.inflate(R.layout.item_panel_scene, parent, false))

    /**
     * Reads both names from the item itself. No scene lookup happens while binding.
     */
    override fun onBindViewHolder(holder: ButtonHolder, position: Int) {
        val button = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_button_name).text = button.name
        holder.itemView.findViewById<TextView>(R.id.tv_scene_name).text = button.sceneName
    }
}
