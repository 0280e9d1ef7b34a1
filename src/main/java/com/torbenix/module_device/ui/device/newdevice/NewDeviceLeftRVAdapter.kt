/*
 * Renders device type groups, each with a name, an arrow and a nested list of its sub-items built
 * by NewDeviceItemRVAdapter. Only the group at selectPosition is highlighted, and its nested list
 * is expanded only while its entity's typeIsOpen is true. A tap on a group row goes to
 * onItemAdapterClickListener with the holder. A tap on a sub-item goes through the nested
 * adapter's listener, which compares the opened and preOpen ids to tell a repeated tap from a new
 * one. It then forwards either the sub-item position or -1 to onItemItemClickListener.
 */
package com.torbenix.module_device.ui.device.newdevice

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.NewDeviceTypeEntity
import com.torbenix.module_device.ui.device.recycleritemanim.ExpandableViewHoldersUtil
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.net.exception.HttpLocalException
import pers.dpal.common.util.NewLinearLayoutManager

class NewDeviceLeftRVAdapter : BaseRVAdapter<NewDeviceTypeEntity, NewDeviceLeftRVAdapter.NewDeviceViewHolder>() {
    public var onItemAdapterClickListener: ((Int, NewDeviceViewHolder) -> Unit)? = null
        @JvmName("onItemAdapterClickListener") set
    public var onItemItemClickListener: ((Int) -> Unit)? = null
        @JvmName("onItemItemClickListener") set
    fun setOnItemAdapterClickListener(listener: (Int, NewDeviceViewHolder) -> Unit) { onItemAdapterClickListener = listener }
    fun setOnItemItemClickListener(listener: (Int) -> Unit) { onItemItemClickListener = listener }
    /**
     * Starting at 0 means the first group draws highlighted before any tap.
     */
    var selectPosition: Int = 0
        @JvmName("selectPosition") set
    fun setSelectPosition(position: Int) { selectPosition = position }
    /**
     * Holds the id of the most recently tapped sub-item. Being a field of this outer adapter, it
     * is shared by the nested lists of all groups.
     */
    var opened: String = ""
        @JvmName("opened") set
    var preOpen: String = ""
        @JvmName("preOpen") set
    fun setOpened(id: String) { opened = id }
    fun setPreOpen(id: String) { preOpen = id }

    inner class NewDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            itemView.findViewById<LinearLayout>(R.id.ll_layout).setOnClickListener {
                // The holder is passed along so the caller can change this row's views directly.
                onItemAdapterClickListener?.invoke(position, this)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewDeviceViewHolder {
        val view = mLayoutInflater.inflate(R.layout.item_new_device, parent, false)
        return NewDeviceViewHolder(view)
    }

    override fun onBindViewHolder(holder: NewDeviceViewHolder, position: Int) {
        val item = getItem(position)
        // The selected group shows its arrow and highlight. Whether it is expanded depends on the
        // entity's typeIsOpen flag.
        if (selectPosition == position) {
            holder.itemView.findViewById<ImageView>(R.id.img_down).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTypeface(null, Typeface.BOLD)
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#005B8A"))
            holder.itemView.findViewById<LinearLayout>(R.id.ll_layout).setBackgroundResource(R.color.grey14)
            if (item.typeIsOpen) {
                holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).visibility = View.VISIBLE
                holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).alpha = 1.0F
                // Open groups turn the arrow from 0 to 180 degrees, and the branch below turns it
                // back from 180 to 0.
                ExpandableViewHoldersUtil.getInstance().rotateExpandIcon(holder.itemView.findViewById<ImageView>(R.id.img_down), 0F, 180F)
            } else {
                holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).visibility = View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).alpha = 0.0F
                ExpandableViewHoldersUtil.getInstance().rotateExpandIcon(holder.itemView.findViewById<ImageView>(R.id.img_down), 180F, 0F)
            }
        } else {
            // Unselected groups are always collapsed, whatever typeIsOpen says.
            holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).visibility = View.GONE
            holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).alpha = 0.0F

            holder.itemView.findViewById<ImageView>(R.id.img_down).visibility = View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTypeface(null, Typeface.NORMAL)
            holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#333333"))
            holder.itemView.findViewById<LinearLayout>(R.id.ll_layout).setBackgroundResource(R.color.white)
        }
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.typeName
        // A new layout manager and nested adapter are built on every bind, so the nested
        // selectItemPosition starts again at -1 each time this row is rebound.
        holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).layoutManager = NewLinearLayoutManager(context)
        val itemRVAdapter = NewDeviceItemRVAdapter()
        holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).adapter = itemRVAdapter
        itemRVAdapter.addAll(item.productType2s)
        itemRVAdapter.notifyDataSetChanged()
        itemRVAdapter.onItemItemClickListener = {
            try {
                // Example: a first tap on sub-item A gives preOpen "" and opened A, which differ,
                // so A becomes selected. A second tap on A gives preOpen A and opened A, which
                // match, so the group collapses. Tapping B after A gives preOpen A and opened B,
                // so B is selected.
                preOpen = opened
                opened = itemRVAdapter.getItem(it).id
                Log.d("HttpLocalException", "$preOpen")
                Log.d("HttpLocalException", itemRVAdapter.getItem(it).id)
                // Tapping the already opened sub item again collapses the group
                if (preOpen == itemRVAdapter.getItem(it).id) {
                    preOpen = ""
                    opened = ""
                    // Clearing the flag makes later binds of this row draw it collapsed.
                    item.typeIsOpen = false
                    holder.itemView.findViewById<TextView>(R.id.tv_name).setTypeface(null, Typeface.BOLD)
                    holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#005B8A"))
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_layout).setBackgroundResource(R.color.grey14)
                    holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).visibility = View.GONE
                    holder.itemView.findViewById<RecyclerView>(R.id.rv_item_recycle).alpha = 0.0F
                    ExpandableViewHoldersUtil.getInstance().rotateExpandIcon(holder.itemView.findViewById<ImageView>(R.id.img_down), 180F, 0F)
                    // A value of -1 tells the listener that no sub-item is selected any more.
                    onItemItemClickListener?.invoke(-1)
                } else {
                    // Choosing a sub-item draws the group header plain on white, so the nested row
                    // carries the highlight.
                    holder.itemView.findViewById<TextView>(R.id.tv_name).setTypeface(null, Typeface.NORMAL)
                    holder.itemView.findViewById<TextView>(R.id.tv_name).setTextColor(Color.parseColor("#333333"))
                    holder.itemView.findViewById<LinearLayout>(R.id.ll_layout).setBackgroundResource(R.color.white)
                    // The selection is stored before the nested list is redrawn so that the bind
                    // reads the new value.
                    itemRVAdapter.selectItemPosition = it

                    itemRVAdapter.notifyDataSetChanged()
                    onItemItemClickListener?.invoke(it)
                }
            } catch (ee: Exception) {
                // Any exception thrown inside this handler is replaced by an HttpLocalException
                // carrying a fixed message.
                throw HttpLocalException("点击发生错误！")
            }
        }

    }
}
