/*
 * Keeps its own list of groups, filled by add and emptied by clear, and binds each row's name. The
 * only callback fires from the row's exit text with the row's current position, which callers map
 * back with getItem. add and clear do not notify the RecyclerView, so a caller that changes the
 * list refreshes the view itself.
 */
package com.torbenix.module_device.ui.temperature.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_scene.db.entity.Group

/** The groups a lamp is in; tapping a row's exit text asks to leave that group. */
class ColorTemperatureDetailsAdapter : RecyclerView.Adapter<ColorTemperatureDetailsAdapter.GroupHolder>() {

    class GroupHolder(view: View) : RecyclerView.ViewHolder(view)

    private val items = mutableListOf<Group>()
    private var onItemClickListener: ((Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        onItemClickListener = listener
    }

    fun getItem(position: Int) = items[position]
    fun add(group: Group) = items.add(group)
    fun clear() = items.clear()
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GroupHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lamp_group, parent, false))

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_group_name).text = items[position].name
        holder.itemView.findViewById<TextView>(R.id.tv_group_exit).setOnClickListener {
            // The position is read at click time, not bind time, so a moved row reports its
            // current index; it is NO_POSITION (-1) while the row is being removed.
            onItemClickListener?.invoke(holder.bindingAdapterPosition)
        }
    }
}
