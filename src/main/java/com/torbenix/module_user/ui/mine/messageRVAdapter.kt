package com.torbenix.module_user.ui.mine

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_user.R
import com.torbenix.module_user.entity.UserMessageEntityItem

import java.text.SimpleDateFormat

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * Adapter for a mixed message list. Each item's dictValue picks one of three row layouts.
 */
class messageRVAdapter : BaseRVAdapter<UserMessageEntityItem, RecyclerView.ViewHolder>() {

    private var TYPE_IMAGE = 0
    private var TYPE_IMAGEORTEXT = 1
    private var TYPE_BANNER = 2


    /**
     * Only "pictureOnly" and "pictureAndText" are matched. Any other dictValue, including null, is
     * shown as a banner row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position).dictValue) {
            "pictureOnly" -> TYPE_IMAGE
            "pictureAndText" -> TYPE_IMAGEORTEXT
            else -> TYPE_BANNER
        }
    }

    /**
     * The view type must agree with getItemViewType. The banner layout is the fallback for every
     * unmatched type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_IMAGE) {
            messageImageViewHolder(
                mLayoutInflater.inflate(
                    R.layout.item_message_image, parent, false
                )
            )
        } else if (viewType == TYPE_IMAGEORTEXT) {
            messageImageOrTextViewHolder(
                mLayoutInflater.inflate(
                    R.layout.item_message_image_or_text, parent, false
                )
            )
        } else
            messageBannerViewHolder(
                mLayoutInflater.inflate(
                R.layout.item_message_banner, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is chosen by holder class, not by position, so each row fills only the views its
        // own layout inflates.
        if (holder is messageImageViewHolder) {
            val data = getItem(position)
            // A null iconUrl is passed on as an empty string rather than null.
            ImageLoader.loadImage(
                data.iconUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.img_msg)
            )
        }
        if (holder is messageImageOrTextViewHolder) {
            val data = getItem(position)
            holder.itemView.findViewById<TextView>(R.id.tv_msg_title).text = data.title
            holder.itemView.findViewById<TextView>(R.id.tv_msg_content).text = data.content
            // The pattern writes year, month and day with Chinese unit characters, followed by a
            // 24-hour time. A new formatter is built on every bind.
            val format = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
            holder.itemView.findViewById<TextView>(R.id.tv_msg_time).text =
                format.format(data.createTime)
            ImageLoader.loadImage(
                data.iconUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.img_msg_img)
            )

        }

        if (holder is messageBannerViewHolder) {
            val data = getItem(position)

        }


    }

    class messageImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class messageImageOrTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class messageBannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
