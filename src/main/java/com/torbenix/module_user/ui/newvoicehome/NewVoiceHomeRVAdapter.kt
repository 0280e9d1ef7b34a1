/*
 * Binds each CheckWrapped home to a row showing its name and check state; the activity owns the
 * items and calls notifyDataSetChanged after changing them.
 */
package com.torbenix.module_user.ui.newvoicehome

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.VoiceHome
import kotlinx.android.synthetic.main.item_voice_home_rv.view.*
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped

class NewVoiceHomeRVAdapter(val type: Int) : BaseRVAdapter<CheckWrapped<VoiceHome>, NewVoiceHomeRVAdapter.AssistantViewHolder>() {

    override fun onBindViewHolder(holder: AssistantViewHolder, position: Int) {
        val checkWrapped = getItem(position)
        holder.itemView.tv_home_name.text = checkWrapped.o.homeName
        // The icon's selected state mirrors isCheck, so rows reflect a new selection once
        // notifyDataSetChanged rebinds them.
        holder.itemView.iv_check.isSelected = checkWrapped.isCheck
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssistantViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return AssistantViewHolder(mLayoutInflater.inflate(R.layout.item_voice_home_rv, parent, false))
    }


    class AssistantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
