/*
 * Shows the shared homes by name and passes the holder of a tapped quit button to a listener that
 * the screen sets. The screen then reads the position from that holder itself.
 */
package com.torbenix.module_home.ui.homemanage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.service_home.db.entity.Home
import pers.dpal.common.base.rv.BaseRVAdapter

/** The homes shared with the user, each with a "quit" button. */
class SharedHomeRVAdapter : BaseRVAdapter<Home, SharedHomeRVAdapter.SharedHomeViewHolder>() {

    class SharedHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Stays null until setCancelShareListener is called; taps before that do nothing.
     */
    private var cancelShareListener: ((RecyclerView.ViewHolder) -> Unit)? = null

    fun setCancelShareListener(listener: (RecyclerView.ViewHolder) -> Unit) {
        cancelShareListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedHomeViewHolder {
        val holder = SharedHomeViewHolder(mLayoutInflater.inflate(R.layout.item_shared_home_rv, parent, false))
        // Attached once per holder, not per bind, so the position is read at tap time.
        // NO_POSITION, meaning a row just removed or not yet laid out, is ignored.
        holder.itemView.findViewById<TextView>(R.id.tv_cancel_share).setOnClickListener {
            if (holder.absoluteAdapterPosition != RecyclerView.NO_POSITION) cancelShareListener?.invoke(holder)
        }
        return holder
    }

    override fun onBindViewHolder(holder: SharedHomeViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_home_name).text = getItem(position).name
    }
}
