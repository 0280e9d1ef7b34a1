/*
 * Rebuilds the index tabs and pages from the local room list, reading the display setting again to
 * choose the layout. Tabs and fragments are filled in parallel after the same two fixed entries. A
 * new pager adapter is then installed and the saved position is restored.
 */
package com.torbenix.kshome.ui.index

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.torbenix.kshome.R
import com.torbenix.kshome.ui.commonlyused.CommonlyUsedFragment
import com.torbenix.module_device.ui.roomdevicelist.newroomdevicelist.NewRoomDeviceListFragment
import com.torbenix.module_home.ui.indexroomlist.IndexRoomListFragment
import com.torbenix.module_scene.ui.commonscene.CommonSceneFragment
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.util.SPUtil

class InitIndexRoomsCollector(
    private val fragment: IndexFragment
) : FlowCollector<List<Room>?> {
    @SuppressLint("NotifyDataSetChanged")
    override suspend fun emit(value: List<Room>?) {
        val rooms = value
        fragment.indexRVAdapter.clear()
        fragment.fragments.clear()

        fragment.fragments.add(CommonlyUsedFragment.newInstance())
        fragment.fragments.add(CommonSceneFragment.newInstance())

        fragment.indexRVAdapter.add(
            Room("", "", "常用", "", 0, 0, 0, 99)
        )

        fragment.indexRVAdapter.add(
            Room("", "", "场景", "", 0, 0, 0, 99)
        )

        // Mode 1 adds each room as its own tab with a NewRoomDeviceListFragment, so four rooms
        // give six pages. Mode 0 adds one extra tab holding IndexRoomListFragment, giving three
        // pages whatever the room count. Any other value leaves only the two fixed pages.
        when {
            SPUtil.getInt("user_home_room_display") == 1 -> { ///每个房间单独一页
                if (!rooms.isNullOrEmpty()) {
                    for (i in rooms.indices) {
                        fragment.indexRVAdapter.add(rooms[i])
                        fragment.fragments.add(
                            NewRoomDeviceListFragment.newInstance(
                                rooms[i].id,
                                rooms[i].name
                            )
                        )
                    }

                }
            }

            SPUtil.getInt("user_home_room_display") == 0 -> { ///所有房间合为一页
                if (!rooms.isNullOrEmpty()) {
                    // The room-display icon is shown only when there is at least one room; the
                    // extra tab is still added when the list is empty.
                    fragment.view!!.findViewById<ImageView>(R.id.img_room_display)
                        .visibility = View.VISIBLE
                } else {
                    fragment.view!!.findViewById<ImageView>(R.id.img_room_display)
                        .visibility = View.GONE
                }
                fragment.indexRVAdapter.add(
                    Room("", "", "房间", "", 0, 0, 0, 99))

                fragment.fragments.add(IndexRoomListFragment.newInstance())
            }

            else -> {
            }
        }

        fragment.indexVPAdapter = SimpleVPAdapter(fragment, fragment.fragments)
        fragment.view!!.findViewById<ViewPager2>(R.id.vp2_index).adapter = fragment.indexVPAdapter
        // Keeps up to three pages on each side of the current one alive, so in mode 0 all three
        // pages stay created.
        fragment.view!!.findViewById<ViewPager2>(R.id.vp2_index).offscreenPageLimit = 3
        fragment.indexRVAdapter.notifyDataSetChanged()
        fragment.indexVPAdapter.notifyDataSetChanged()

        // view!! throws if the fragment has no view when the emission arrives.
        fragment.view!!.findViewById<ViewPager2>(R.id.vp2_index).setCurrentItem(fragment.viewModel.postion, false)
    }
}
