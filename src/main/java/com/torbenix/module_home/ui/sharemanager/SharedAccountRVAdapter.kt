/*
 * Shows one row per SharedAccount holding its account text, and passes cancel taps to the callback
 * the activity supplies.
 */
package com.torbenix.module_home.ui.sharemanager

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.SharedAccount
import pers.dpal.common.base.rv.BaseRVAdapter

/** The accounts a home is shared with, each with a "cancel share" button. */
class SharedAccountRVAdapter(private val onCancel: (SharedAccount) -> Unit) :
    BaseRVAdapter<SharedAccount, SharedAccountRVAdapter.SharedAccountViewHolder>() {

    class SharedAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedAccountViewHolder {
        val holder = SharedAccountViewHolder(mLayoutInflater.inflate(R.layout.item_shared_account_rv, parent, false))
        /**
         * The listener is attached once per holder when it is created, not on each bind, so it
         * looks up the item from the holder's position at the moment of the tap.
         */
        holder.itemView.findViewById<TextView>(R.id.tv_cancel_share).setOnClickListener {
            val position = holder.bindingAdapterPosition
            // NO_POSITION means the row is being removed or is not yet laid out. The tap is
            // ignored then, so a stale item is never passed on.
            if (position != RecyclerView.NO_POSITION) onCancel(getItem(position))
        }
        return holder
    }

    override fun onBindViewHolder(holder: SharedAccountViewHolder, position: Int) {
        val account = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_shared_account).text = account.account
    }
}
