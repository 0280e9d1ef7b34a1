/*
 * Renders CheckWrapped<VoiceMessage> rows in two layouts chosen by the message type. Type "0" rows
 * show the name and a check mark. Every other type shows only the name in the awaken layout. The
 * adapter keeps a single selected position in select, which the activity changes and then redraws
 * with notifyDataSetChanged.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.configure

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceMessage

import kotlinx.android.synthetic.main.item_select_voice_awaken_configure_rv.view.*
import kotlinx.android.synthetic.main.item_select_voice_configure_rv.view.*

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped

class ConfigureVoiceRVAdapter: BaseRVAdapter<CheckWrapped<VoiceMessage>, RecyclerView.ViewHolder>() {
    /**
     * Holds the adapter position of the checked row, or -1 when none is checked. At most one row
     * is checked at a time.
     */
    var select = -1

    /**
     * Any type other than exactly "0", including "1", maps to TYPE_ONE.
     */
    override fun getItemViewType(position: Int): Int {
        return if (getItem(position).o.type == "0"){
            TYPE_ZERO
        } else {
            TYPE_ONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ZERO ->{
                SelectSceneViewHolder(mLayoutInflater.inflate(R.layout.item_select_voice_configure_rv, parent, false))
            }
            else -> {
                SelectSceneAwakenViewHolder(mLayoutInflater.inflate(R.layout.item_select_voice_awaken_configure_rv, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // The holder class set in onCreateViewHolder decides which binder runs, so a row always
        // gets the binder for its own layout.
        if (holder is SelectSceneViewHolder){
            selectSceneViewHolder(holder, item, position)
        } else{
            selectSceneAwakenViewHolder(holder, item, position)
        }
    }

    private fun selectSceneViewHolder(holder: RecyclerView.ViewHolder, item: CheckWrapped<VoiceMessage>, position: Int) {
        holder.itemView.tv_voice_name.text = item.o.name
        // Rows are compared by position, so a row that is rebound at a different position after
        // the list changes loses its check mark.
        holder.itemView.iv_check.isSelected = select == position
    }
    private fun selectSceneAwakenViewHolder(holder: RecyclerView.ViewHolder, item: CheckWrapped<VoiceMessage>, position: Int) {
        // Awaken rows have no check state, and taps on them are ignored by the activity's click
        // listener.
        holder.itemView.tv_voice_awaken_name.text = item.o.name

    }

    class SelectSceneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class SelectSceneAwakenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
