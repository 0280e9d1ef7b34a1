package pers.dpal.common.base.rv

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView adapter holding a list of items. [context] and [mLayoutInflater] come from the
 * RecyclerView it is attached to; taps on a row go to the click listeners with the row position.
 */
abstract class BaseRVAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    lateinit var context: Context
    lateinit var mLayoutInflater: LayoutInflater

    val items: MutableList<T> = mutableListOf()

    private var onItemClickListener: ((VH, Int) -> Unit)? = null
    private var onItemLongClickListener: ((VH, Int) -> Unit)? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
        mLayoutInflater = LayoutInflater.from(context)
    }

    override fun getItemCount() = items.size

    fun getItem(position: Int): T = items[position]

    fun add(item: T) {
        items.add(item)
        notifyItemInserted(items.size - 1)
    }

    fun addAll(list: Collection<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /** Replaces all items; a null list empties the adapter. */
    fun setList(list: Collection<T>?) {
        items.clear()
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    fun setNewInstance(list: Collection<T>?) = setList(list)

    fun setOnItemClickListener(listener: (VH, Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: (VH, Int) -> Unit) {
        onItemLongClickListener = listener
    }

    /**
     * Row listeners are set when the row is shown, so subclasses need not call super in their
     * create and bind methods; a row's own click listeners on child views still take their taps.
     */
    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        onItemClickListener?.let { listener ->
            holder.itemView.setOnClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) listener(holder, position)
            }
        }
        onItemLongClickListener?.let { listener ->
            holder.itemView.setOnLongClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) listener(holder, position)
                true
            }
        }
    }
}
