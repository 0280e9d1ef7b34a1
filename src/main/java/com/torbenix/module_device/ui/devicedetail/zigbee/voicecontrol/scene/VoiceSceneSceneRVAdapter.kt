/*
 * Shows a list of voice scenes that ends in, or includes, an add entry. getItemViewType sorts each
 * item by its id into the add row or a scene row. onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder dispatches on the holder's class. Scene rows are drawn as selected or
 * unselected by comparing their position with selectPosition. Add rows get no per-item binding.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.scene

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceScene

import pers.dpal.common.base.rv.BaseRVAdapter

class VoiceSceneSceneRVAdapter : BaseRVAdapter<VoiceScene, RecyclerView.ViewHolder>() {
    /**
     * Starts at 0, so the first row is drawn as selected until this is changed. This is a plain
     * var, so setting it redraws nothing; rows show a new selection only after they are bound
     * again.
     */
    var selectPosition=0;
    override fun getItemViewType(position: Int): Int {
        // A null id throws here through !!. An id with no characters gives NEW_TYPE_ADD (0), and
        // any other id gives NEW_TYPE_SCENE (1).
        return if (getItem(position).id!!.isEmpty()) NEW_TYPE_ADD else NEW_TYPE_SCENE

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than NEW_TYPE_SCENE falls through to the add layout.
        if (viewType == NEW_TYPE_SCENE) {
            mLayoutInflater.inflate(
                R.layout.item_voice_scene_scene_rv,
                parent,
                false
            ).let {
                return VoiceSceneSceneViewHolder(it)
            }
        } else {
            mLayoutInflater.inflate(
                R.layout.item_voice_scene_add_rv,
                parent,
                false
            ).let {
                return VoiceSceneAddViewHolder(it)
            }
        }

    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The holder's class set in onCreateViewHolder decides which binder runs, so the two
        // branches match the two view types.
        if(holder is VoiceSceneSceneViewHolder){
            voiceSceneSceneSetView(holder,item,position)
        }else if(holder is VoiceSceneAddViewHolder){
            voiceSceneAddSetView(holder,item,position)
        }
    }

    /**
     *场景cell的设置
     */
    private fun voiceSceneSceneSetView(
        holder: VoiceSceneSceneViewHolder,
        scene: VoiceScene,
        position: Int
    ) {
        // 根据选中位置设置背景和图标
        if (selectPosition==position){
            // The row's look depends only on its position, not on the scene. Moving the selection
            // from row 2 to row 4 means both rows must be bound again.
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_bg_layout).setBackgroundResource(R.drawable.bg_radius_5_3758e9)
            holder.itemView.findViewById<ImageView>(R.id.img_scene).setImageResource(R.drawable.icon_voice_select_true)
        }else{
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_bg_layout).setBackgroundResource(R.drawable.bg_radius_5_000000)
            holder.itemView.findViewById<ImageView>(R.id.img_scene).setImageResource(R.drawable.icon_voice_select_false)
        }
    }

    /**
     * 添加按钮的设置
     */
    private fun voiceSceneAddSetView(holder: VoiceSceneAddViewHolder, scene: VoiceScene, position: Int) {
    }

    class VoiceSceneSceneViewHolder(view: View) : RecyclerView.ViewHolder(view)
    inner class VoiceSceneAddViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
