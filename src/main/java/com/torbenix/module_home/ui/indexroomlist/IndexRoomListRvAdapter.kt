/*
 * Fills a RecyclerView with room rows and ends it with one add-room entry, picking the layout by
 * position. When a room row is bound, it sets the room's name and drawable icon. It then starts
 * two coroutines on a Main scope stored in the holder. One watches the room's gateway device and
 * turns its temperature and humidity into a coloured comfort grade; the other watches how many
 * local devices the room has. Each bind of a room holder cancels that holder's previous scope
 * before starting new collectors, and add-room rows get no binding at all.
 */
package com.torbenix.module_home.ui.indexroomlist

import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_home.R
import com.torbenix.module_home.bean.RoomDelegate
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.torbenix.service_device.deviceaction.SensorAction
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.AdditionSubtractionUtil
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * Room rows read live data through the view model passed in here; everything else comes from the
 * RoomDelegate list held by BaseRVAdapter.
 */
class IndexRoomListRvAdapter(
    val viewModel: IndexRoomListViewModel
) : BaseRVAdapter<RoomDelegate, RecyclerView.ViewHolder>() {
    /**
     * These two values are what getItemViewType returns and what onCreateViewHolder compares
     * against.
     */
    var TYPE_ROOM = 0
        private set
    val TYPE_ADD_ROOM = 1

    // The last position holds the "add room" entry
    override fun getItemViewType(position: Int): Int {
        // With itemCount 4, positions 0 to 2 are room rows and position 3 is the add-room row;
        // with itemCount 1 the only row is the add-room one.
        return if (position == itemCount - 1) TYPE_ADD_ROOM else TYPE_ROOM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Any view type other than TYPE_ROOM gets the manage layout and an AddRoomViewHolder.
        if (viewType == TYPE_ROOM) {
            val view = mLayoutInflater.inflate(R.layout.item_index_room_list_rv, parent, false)
            holder = IndexRoomViewHolder(view)
        } else {
            val view = mLayoutInflater.inflate(R.layout.item_index_room_rv_manage, parent, false)
            holder = AddRoomViewHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An AddRoomViewHolder falls through with nothing bound, so its layout stays exactly as
        // inflated.
        if (holder is IndexRoomViewHolder) {
            // Without this, collectors left over from the room this recycled view showed before
            // could keep writing that room's readings and count into it.
            holder.scope?.cancel()
            holder.scope = null
            val item = getItem(position)
            // If the room is null, no text, icon or collector is set, so the view keeps whatever
            // the last bind put there.
            if (item.room != null) {
                holder.itemView.findViewById<TextView>(R.id.tv_room_name).text =
                    item.room!!.name
                // The drawable name is built from the room's imgUrl, so imgUrl "kitchen" is looked
                // up as drawable "icon_kitchen".
                val img = "icon_${item.room!!.imgUrl}"
                val resourceID = ResUtil.getResourceID(context, "drawable", img)
                ImageLoader.loadImage(resourceID, holder.itemView.findViewById<ImageView>(R.id.iv_room))
                Log.d("onBindViewHolder: ","我走了1")
                // The Main dispatcher lets both collectors touch the item views directly without
                // switching threads.
                val scope = CoroutineScope(Dispatchers.Main)
                holder.scope = scope
                safeLaunch(scope){
                    Log.d("onBindViewHolder: ","我走了2")
                    // Each bind starts a new collector in a Main scope kept on the holder; the
                    // next bind of the holder cancels it before showing another room.
                    val room = viewModel.getfetchGatewayHomeRoom(item.room!!.id)
                    // Equal repeated emissions are dropped so the views are not redrawn, and the
                    // empty catch ends the collector on an upstream error without changing the
                    // views.
                    room.distinctUntilChanged { old, new ->
                        old == new
                    }.catch {

                    }.collect { device ->
                        if (device != null) {
                            // Air conditioners report temperature/humidity in their own action format
                            if (device.odIndex.equals("0FAC") && device.deviceType.equals("05") &&
                                device.productType!!.contains("02")
                            ) {
                                // The device's actions string is parsed as JSON; for air
                                // conditioners the readings are nullable strings named nowTemplate
                                // and nowHumidity.
                                val airAction = Gson().fromJson(
                                    device.actions, NtelligentAirConditionerAction::class
                                        .java
                                )
                                // Both readings must be non-empty. Otherwise the colour, grade and
                                // temperature text keep their previous values, but the two views
                                // are still made visible below.
                                if(!airAction.nowTemplate.isNullOrEmpty()&&!airAction.nowHumidity.isNullOrEmpty()){
                                    // The bands are checked in order: 22°C with 50% is 优, 28°C
                                    // with 55% is 良, 31°C with 75% is 差. At exactly 30°C with 70%,
                                    // the second band fails on humidity, so the reading falls to
                                    // the third.
                                    if (airAction.nowTemplate!!.toFloat().toDouble() >= 18.0 && airAction.nowTemplate!!.toFloat().toDouble() <= 25.0
                                        && airAction.nowHumidity!!.toFloat() >= 40
                                        && airAction.nowHumidity!!.toFloat() <= 70
                                    ) {
                                        holder.itemView.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(Color
                                            .parseColor("#1FD71C"))
                                        holder.itemView.findViewById<TextView>(R.id.tv_type).text = "优"
                                    } else if (airAction.nowTemplate!!.toFloat().toDouble() >= 26.0 && airAction.nowTemplate!!.toFloat().toDouble() <= 30.0
                                        && airAction.nowHumidity!!.toFloat() <= 60
                                    ) {
                                        holder.itemView.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(Color
                                            .parseColor("#E0CE00"))
                                        holder.itemView.findViewById<TextView>(R.id.tv_type).text = "良"
                                    } else if (airAction.nowTemplate!!.toFloat() >= 30.0
                                        && airAction.nowHumidity!!.toFloat() >= 70
                                    ) {
                                        holder.itemView.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(Color
                                            .parseColor("#F61122"))
                                        holder.itemView.findViewById<TextView>(R.id.tv_type).text = "差"
                                    } else {
                                        // Readings outside every band land here: for example,
                                        // 25.5°C with 50% falls between the first two temperature
                                        // ranges.
                                        holder.itemView.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(Color
                                            .parseColor("#BCB9E9"))
                                        holder.itemView.findViewById<TextView>(R.id.tv_type).text = "未知"
                                    }
                                    // Both readings pass through
                                    // AdditionSubtractionUtil.complementzero and are then joined
                                    // into a single line with °C and % units, separated by a
                                    // vertical bar.
                                    holder.itemView.findViewById<TextView>(R.id.tv_wsd).text = "温度" +
                                            AdditionSubtractionUtil.complementzero(airAction.nowTemplate) + "℃  |  湿度" + AdditionSubtractionUtil.complementzero(airAction.nowHumidity) + "%"
                                }
                                // Whenever a device is present, the readings container and text
                                // are shown, whether or not grading ran.
                                holder.itemView.findViewById<LinearLayout>(R.id.ll_ssd).visibility = View.VISIBLE
                                holder.itemView.findViewById<TextView>(R.id.tv_wsd).visibility = View.VISIBLE
                            } else {

                                // Every other device is parsed as a SensorAction, whose temp and
                                // humidity strings are checked with isNotEmpty rather than a null
                                // check.
                                val action = Gson().fromJson(device.actions, SensorAction::class
                                    .java)
                                if (action.temp.isNotEmpty() && action.humidity.isNotEmpty()) {
                                    // These are the same bands, in the same order and with the
                                    // same colours, as the air-conditioner branch above.
                                    if (action.temp.toFloat().toDouble() >= 18.0 && action.temp.toFloat().toDouble() <= 25.0
                                        && action.humidity.toFloat() >= 40
                                        && action.humidity.toFloat() <= 70
                                    ) {
                                        holder.itemView.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(Color
                                            .parseColor("#1FD71C"))
                                        holder.itemView.findViewById<TextView>(R.id.tv_type).text = "优"
                                    } else if (action.temp.toFloat().toDouble() >= 26.0 && action.temp.toFloat().toDouble() <= 30.0
                                        && action.humidity.toFloat() <= 60
                                    ) {
                                        holder.itemView.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(Color
                                            .parseColor("#E0CE00"))
                                        holder.itemView.findViewById<TextView>(R.id.tv_type).text = "良"
                                    } else if (action.temp.toFloat() >= 30.0
                                        && action.humidity.toFloat() >= 70
                                    ) {
                                        holder.itemView.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(Color
                                            .parseColor("#F61122"))
                                        holder.itemView.findViewById<TextView>(R.id.tv_type).text = "差"
                                    } else {
                                        holder.itemView.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(Color
                                            .parseColor("#BCB9E9"))
                                        holder.itemView.findViewById<TextView>(R.id.tv_type).text = "未知"
                                    }
                                    // This builds the same text format as the air-conditioner
                                    // branch, using the sensor's temp and humidity.
                                    holder.itemView.findViewById<TextView>(R.id.tv_wsd).text = "温度" +
                                            AdditionSubtractionUtil.complementzero(action.temp) + "℃  |  湿度" + AdditionSubtractionUtil.complementzero(action.humidity) + "%"

                                }
                                holder.itemView.findViewById<LinearLayout>(R.id.ll_ssd).visibility = View.VISIBLE
                                holder.itemView.findViewById<TextView>(R.id.tv_wsd).visibility = View.VISIBLE
                            }
                        } else {
                            // A null emission means the room has no gateway device, so the
                            // readings are hidden rather than left showing old values.
                            holder.itemView.findViewById<LinearLayout>(R.id.ll_ssd).visibility = View.GONE
                            holder.itemView.findViewById<TextView>(R.id.tv_wsd).visibility = View.GONE

                        }
                    }

                }

                // Like the device collector above, this runs in the holder's scope and is
                // cancelled when the holder is bound again.
                safeLaunch(scope) {
                    // Each emission is the room's local device count, shown as the number plus a
                    // fixed suffix, such as "3个设备" for 3.
                    viewModel.fetchLocalRoomDevices(item.room!!.id)
                        .distinctUntilChanged { old, new -> old == new }.catch {

                        }
                        .collect{
                            // The log pairs the room name with the count it received.
                            Log.d("onBindViewHolder: ",item.room!!.name+it.toString())
                            holder.itemView.findViewById<TextView>(R.id.tv_room_device_num).text =
                                "" + it + "个设备"
                        }
                }

            }

        }
    }


    /**
     * The id is the adapter position itself, so it names a slot in the list rather than a
     * particular room.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holds the scope of this holder's current collectors: it is cleared and replaced on every
     * room bind, and stays null for a null room.
     */
    class IndexRoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var scope: CoroutineScope? = null
    }

    /**
     * Carries no state, because the add-room row is never bound.
     */
    class AddRoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
