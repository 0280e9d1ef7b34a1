/*
 * Shows users wrapped in CheckWrapped, drawing each row's name and, in edit mode, its check mark
 * from isCheck. Clicks are wired once per holder. A row tap always goes to the item listener with
 * its position. A tap on the name goes there only in edit mode, and otherwise to the rename
 * listener with the user. The screen decides what a tap changes; the adapter only draws the
 * current state.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.ShareHomeBean
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.entity.CheckWrapped

/** Mini-program users; in edit mode each row shows its check mark. Tapping the name renames the user. */
class SharedUsersRVAdapter : BaseRVAdapter<CheckWrapped<ShareHomeBean>, SharedUsersRVAdapter.SharedUserViewHolder>() {

    class SharedUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Read on every bind and every name tap. Rows already on screen show the new mode only after
     * they are bound again, for example through notifyDataSetChanged.
     */
    var isEdit = false

    private var itemClick: ((Int) -> Unit)? = null
    private var textClick: SharedUserItemTextClickListener? = null

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        itemClick = listener
    }

    fun setOnItemTextClickListener(listener: SharedUserItemTextClickListener) {
        textClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedUserViewHolder {
        val holder = SharedUserViewHolder(mLayoutInflater.inflate(R.layout.item_shared_user_rv, parent, false))
        holder.itemView.setOnClickListener {
            // The position is read at tap time because the holder is reused across binds. Taps at
            // NO_POSITION are dropped.
            holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { itemClick?.invoke(it) }
        }
        holder.itemView.findViewById<TextView>(R.id.tv_user_name).setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            // In edit mode a name tap is handled like a row tap; outside edit mode it opens the
            // rename dialog.
            if (isEdit) itemClick?.invoke(position) else textClick?.onClick(getItem(position).o)
        }
        return holder
    }

    override fun onBindViewHolder(holder: SharedUserViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_user_name).text = item.o.nickName
        holder.itemView.findViewById<ImageView>(R.id.iv_check).apply {
            visibility = if (isEdit) View.VISIBLE else View.GONE
            // Both icons are set on every bind, so a recycled holder never keeps another row's
            // mark.
            setImageResource(if (item.isCheck) R.drawable.icon_check_true else R.drawable.icon_check_false)
        }
    }
}
