/*
 * Renders VoiceBean items as rows inflated from item_new_voice, each showing an icon chosen by the
 * bean's type and its name as text. The item list and mLayoutInflater come from BaseRVAdapter.
 * Holders keep no view references, so every bind looks up iv_image and tv_name again.
 */
package com.torbenix.module_user.ui.voice

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_user.R
import com.torbenix.module_user.entity.VoiceBean

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class voiceNewRVAdapter :
    BaseRVAdapter<VoiceBean, voiceNewRVAdapter.voiceViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): voiceViewHolder {
        val v = mLayoutInflater.inflate(R.layout.item_new_voice, parent, false)
        return voiceViewHolder(v)
    }

    override fun onBindViewHolder(holder: voiceViewHolder, position: Int) {
        getItem(position).run {
            // Types 0 to 4 each map to one drawable. Any other type loads no image, so a recycled
            // row keeps the icon it showed before.
            when (type) {
                //小度家居版
                0 ->{
                    ImageLoader.loadImage(R.drawable.icon_xiaodu, holder.itemView.findViewById<ImageView>(R.id.iv_image))
                }

                //酷旗语音面板
                1 ->{
                    ImageLoader.loadImage(R.drawable.icon_kuqi, holder.itemView.findViewById<ImageView>(R.id.iv_image))

                }

                //声必可
                2 ->{
                    ImageLoader.loadImage(R.drawable.icon_sbk, holder.itemView.findViewById<ImageView>(R.id.iv_image))
                }
                //天猫精灵
                3 ->{
                    ImageLoader.loadImage(R.drawable.icon_tmjl, holder.itemView.findViewById<ImageView>(R.id.iv_image))
                }
                //小度酒店版
                4 ->{
                    ImageLoader.loadImage(R.drawable.icon_xdjd, holder.itemView.findViewById<ImageView>(R.id.iv_image))

                }
            }
            // Set for every type, including ones with no matching icon.
            holder.itemView.findViewById<TextView>(R.id.tv_name).text =name
        }
    }
    /**
     * Holds only itemView, and views are found through it on each bind.
     */
    class voiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
