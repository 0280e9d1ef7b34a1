package com.torbenix.module_user.ui.mine

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_user.R
import com.torbenix.module_user.entity.VoiceBean

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * Adapter for voice entries. Each row shows a fixed icon chosen by type, plus the entry's name.
 */
class voiceRVAdapter : BaseRVAdapter<VoiceBean, voiceRVAdapter.voiceViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): voiceViewHolder {
        return voiceViewHolder(
            mLayoutInflater.inflate(
                R.layout.item_voice, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: voiceViewHolder, position: Int) {
        val data = getItem(position)
        // Only types 0 to 5 map to a bundled drawable. Any other type loads no image for that row.
        when (data.type) {
            0 -> ImageLoader.loadImage(
                R.drawable.icon_xiaodu, holder.itemView.findViewById<ImageView>(R.id.iv_image)
            )
            1 -> ImageLoader.loadImage(
                R.drawable.icon_kuqi, holder.itemView.findViewById<ImageView>(R.id.iv_image)
            )
            2 -> ImageLoader.loadImage(
                R.drawable.icon_sbk, holder.itemView.findViewById<ImageView>(R.id.iv_image)
            )
            3 -> ImageLoader.loadImage(
                R.drawable.icon_tmjl, holder.itemView.findViewById<ImageView>(R.id.iv_image)
            )
            4 -> ImageLoader.loadImage(
                R.drawable.icon_xdjd, holder.itemView.findViewById<ImageView>(R.id.iv_image)
            )
            5 -> ImageLoader.loadImage(
                R.drawable.icon_k8, holder.itemView.findViewById<ImageView>(R.id.iv_image)
            )

        }
        // The name is set for every row, whatever its type.
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = data.name

    }

    class voiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
