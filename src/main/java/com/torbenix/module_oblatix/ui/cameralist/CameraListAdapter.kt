/*
 * Binds paged cameras to grid cards and tells rows apart by serial, so a refresh keeps a card in
 * place when only its data change.
 */
package com.torbenix.module_oblatix.ui.cameralist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import pers.dpal.common.util.imageloader.ImageLoader

/** One card per camera: its snapshot and name; a tap hands the camera to [onClick]. */
class CameraListAdapter(private val onClick: (OblatixCamera) -> Unit) :
    PagingDataAdapter<OblatixCamera, CameraListAdapter.ViewHolder>(DIFF) {

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<OblatixCamera>() {
            // Two rows stand for the same camera when their serials match; a changed name or
            // snapshot then only rebinds that card.
            override fun areItemsTheSame(oldItem: OblatixCamera, newItem: OblatixCamera) =
                oldItem.deviceSerial == newItem.deviceSerial

            override fun areContentsTheSame(oldItem: OblatixCamera, newItem: OblatixCamera) = oldItem == newItem
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPic: ImageView = view.findViewById(R.id.iv_pic)
        val tvName: TextView = view.findViewById(R.id.tv_name)
    }

    /**
     * Inflated with the parent for its layout parameters but not attached, since RecyclerView
     * attaches it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_camera, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null for a placeholder not yet loaded, and such a card is left unbound.
        val camera = getItem(position) ?: return
        holder.tvName.text = camera.channelName
        // A camera without a snapshot URL gets no image loaded.
        if (!camera.picUrl.isNullOrEmpty()) ImageLoader.loadImage(camera.picUrl!!, holder.ivPic)
        holder.itemView.setOnClickListener { onClick(camera) }
    }
}
