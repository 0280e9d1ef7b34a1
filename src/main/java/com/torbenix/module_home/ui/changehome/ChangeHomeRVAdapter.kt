/*
 * Shows a list of homes followed by one trailing "manage homes" row, choosing the layout purely by
 * position so the last row always gets the manage layout. Each home row shows the name, room and
 * device counts formatted from string resources, a protection badge, a shared-home marker and a
 * check mark on the home whose id equals homeId. The manage row receives no binding at all.
 */
package com.torbenix.module_home.ui.changehome

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_home.R
import com.torbenix.module_home.bean.HomeDelegate
import okhttp3.internal.format
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.SPUtil

class ChangeHomeRVAdapter : BaseRVAdapter<HomeDelegate, RecyclerView.ViewHolder>() {

    private val TYPE_HOME_MANAGE = 1

    private var TYPE_HOME = 0

    /**
     * Read once when the adapter is built; assigning a new id does not redraw rows that are
     * already bound, so the list must be refreshed after changing it.
     */
    var homeId: String = SPUtil.getString("home_id")

    // The last item is the "manage homes" entry
    override fun getItemViewType(position: Int): Int {
        // Example: with 4 items, positions 0 to 2 are homes and position 3 is the manage row, so
        // the list must always end with that extra entry.
        return if (position == itemCount - 1) TYPE_HOME_MANAGE else TYPE_HOME
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_HOME falls through to the manage layout.
        return if (viewType == TYPE_HOME) {
            val view = mLayoutInflater.inflate(R.layout.item_change_home_rv, parent, false)
            ChangeHomeViewHolder(view)
        } else {
            val view = mLayoutInflater.inflate(R.layout.item_change_home_rv_manage, parent, false)
            HomeManageViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChangeHomeViewHolder) {
            val item = getItem(position)
            // Every row except the last must carry a non-null home; the view model fills that last
            // slot with a null-home delegate, which this branch never reaches.
            holder.itemView.findViewById<TextView>(R.id.tv_home_name).text = item.home!!.name
            holder.itemView.findViewById<TextView>(R.id.tv_room_count).text =
                format(context.getString(R.string.change_home_room_count), item.home!!.roomCount)
            holder.itemView.findViewById<TextView>(R.id.tv_device_count).text =
                format(context.getString(R.string.change_home_device_count), item.home!!.deviceCount)
            // The badge switches both its background drawable and its one-character label
            // together, so both branches must set both.
            if (item.protectionState) {
                holder.itemView.findViewById<TextView>(R.id.tv_protection_state)
                    .setBackgroundResource(R.drawable.bg_circle_1ec290)
                holder.itemView.findViewById<TextView>(R.id.tv_protection_state).text = "防"
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_protection_state)
                    .setBackgroundResource(R.drawable.bg_circle_9a9a9a)
                holder.itemView.findViewById<TextView>(R.id.tv_protection_state).text = "撤"
            }
            holder.itemView.findViewById<ImageView>(R.id.iv_share_home_sign).visibility =
                if (item.home!!.appUserHomeRelation == 1) View.VISIBLE else View.INVISIBLE
            holder.itemView.findViewById<ImageView>(R.id.iv_check).visibility =
                if (item.home!!.id == homeId) View.VISIBLE else View.INVISIBLE
        }

    }

    /**
     * Only needs an inflated view, since onBindViewHolder ignores this holder type.
     */
    class HomeManageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ChangeHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
