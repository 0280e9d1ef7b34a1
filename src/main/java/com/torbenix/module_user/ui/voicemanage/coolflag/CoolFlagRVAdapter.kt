/*
 * Lists KuQi panels by name and passes taps on each row's name, edit and sync views to listeners
 * set from outside. A tap whose listener was never set does nothing.
 */
package com.torbenix.module_user.ui.voicemanage.coolflag

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.KuqiBean
import pers.dpal.common.base.rv.BaseRVAdapter

/** The KuQi panels: name, "edit" and "sync" on each row. */
class CoolFlagRVAdapter(val viewModel: CoolFlagViewModel) : BaseRVAdapter<KuqiBean, CoolFlagRVAdapter.CoolFlagViewHolder>() {

    class CoolFlagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var nameClick: ItemNameClickListener? = null
    private var editClick: ((KuqiBean, Int) -> Unit)? = null
    private var syncClick: SynchronizationClickListener? = null

    fun setOnItemNameClickListener(listener: ItemNameClickListener) { nameClick = listener }
    fun setOnItemEditClickListener(listener: (KuqiBean, Int) -> Unit) { editClick = listener }
    fun setOnItemSynchronizationClickListener(listener: SynchronizationClickListener) { syncClick = listener }

    fun replaceAll(list: List<KuqiBean>) = setList(list)

    /**
     * Listeners are attached once per holder here, not on every bind; they read
     * bindingAdapterPosition when tapped, so a recycled row acts on the item it shows now.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoolFlagViewHolder {
        val holder = CoolFlagViewHolder(mLayoutInflater.inflate(R.layout.item_cool_flag_rv, parent, false))
        fun on(id: Int, action: (KuqiBean, Int) -> Unit) = holder.itemView.findViewById<TextView>(id).setOnClickListener {
            val position = holder.bindingAdapterPosition
            // A tap at NO_POSITION, such as while the row is being removed, is dropped.
            if (position != RecyclerView.NO_POSITION) action(getItem(position), position)
        }
        on(R.id.tv_kuqi_name) { item, position -> nameClick?.onClick(item, position) }
        on(R.id.tv_kuqi_edit) { item, position -> editClick?.invoke(item, position) }
        // The sync listener gets only the item, not its position.
        on(R.id.tv_kuqi_sync) { item, _ -> syncClick?.onClick(item) }
        return holder
    }

    /**
     * Only the name is bound; the edit and sync labels come from the layout.
     */
    override fun onBindViewHolder(holder: CoolFlagViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_kuqi_name).text = item.name
    }
}
