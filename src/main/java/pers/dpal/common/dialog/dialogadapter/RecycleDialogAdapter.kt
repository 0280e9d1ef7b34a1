/*
 * Binds GroupCheck items to rows, each showing the group name and a check icon chosen from
 * isCheck. Rows are inflated with the parent but not attached to it, which RecyclerView requires.
 */
package pers.dpal.common.dialog.dialogadapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import pers.dpal.common.R
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.dialog.dialogviewholder.RecycleViewHolder
import pers.dpal.common.entity.GroupCheck

/**
 * Groups of RecycleDialog, each with its name and whether it is checked.
 */
class RecycleDialogAdapter : BaseRVAdapter<GroupCheck, RecycleViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RecycleViewHolder(mLayoutInflater.inflate(R.layout.widget_recycle_dialog_item, parent, false))

    override fun onBindViewHolder(holder: RecycleViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.findViewById<TextView>(R.id.tv_group_name).text = item.name
        // Sets one of the two drawables on every bind, so a recycled row never keeps the previous
        // item's icon; after changing isCheck, the item must be notified before the new icon
        // shows.
        holder.itemView.findViewById<ImageView>(R.id.iv_group_check).setImageResource(
            if (item.isCheck) R.drawable.widget_check_true else R.drawable.widget_check_false
        )
    }
}
