/*
 * Shows check-wrapped homes, one row each with the home name and a check image.
 */
package com.torbenix.module_user.ui.voicemanage.voicehome

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.VoiceHome
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped

/** The homes with a check mark for those the assistant [type] controls. */
class VoiceHomeRVAdapter(val type: Int) : BaseRVAdapter<CheckWrapped<VoiceHome>, VoiceHomeRVAdapter.VoiceHomeViewHolder>() {

    class VoiceHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Holders cache nothing, so each bind looks up its views again.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VoiceHomeViewHolder(mLayoutInflater.inflate(R.layout.item_voice_home_rv, parent, false))

    /**
     * The check shows through isSelected, so how a checked row looks depends on the image's
     * state-aware drawable.
     */
    override fun onBindViewHolder(holder: VoiceHomeViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_home_name).text = item.o.homeName
        holder.itemView.findViewById<ImageView>(R.id.iv_check).isSelected = item.isCheck
    }
}
