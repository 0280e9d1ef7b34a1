package pers.dpal.common.dialog.dialogviewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Row of the group list in RecycleDialog.
 */
class RecycleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
