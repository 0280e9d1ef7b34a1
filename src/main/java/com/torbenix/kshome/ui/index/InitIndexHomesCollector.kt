/*
 * Rebuilds the index tabs and their pages each time the home list emits. The tab adapter and the
 * fragments list are filled in parallel, so tab n matches page n. Two fixed entries come first,
 * then one entry per home: a Room carrying only the home's name, paired with a
 * NewRoomHomeDeviceListFragment for the home's id. A new pager adapter is then installed, and the
 * pager returns to the position kept in the view model.
 */
package com.torbenix.kshome.ui.index

import android.annotation.SuppressLint
import androidx.viewpager2.widget.ViewPager2
import com.torbenix.kshome.R
import com.torbenix.kshome.ui.commonlyused.CommonlyUsedFragment
import com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist.NewRoomHomeDeviceListFragment
import com.torbenix.module_scene.ui.commonscene.CommonSceneFragment
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.base.vp.SimpleVPAdapter

class InitIndexHomesCollector(
    private val fragment: IndexFragment
) : FlowCollector<List<Home>?> {
    @SuppressLint("NotifyDataSetChanged")
    override suspend fun emit(value: List<Home>?) {
        val rooms = value
        // Both lists are cleared together, because refilling only one would shift every tab
        // against its page.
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

        // With a null or empty list only the two fixed tabs remain; three homes give five tabs and
        // five pages.
        if (!rooms.isNullOrEmpty()) {
            for (i in rooms.indices) {
                fragment.indexRVAdapter.add(
                    Room("" , "",
                        rooms[i].name,
                        "" , 0 , 0 , 0, 99)
                )
                fragment.fragments.add(
                    NewRoomHomeDeviceListFragment.newInstance(
                        rooms[i].id
                    )
                )
            }
        }

        fragment.indexVPAdapter = SimpleVPAdapter(fragment, fragment.fragments)
        fragment.view!!.findViewById<ViewPager2>(R.id.vp2_index).adapter = fragment.indexVPAdapter

        fragment.view!!.findViewById<ViewPager2>(R.id.vp2_index).offscreenPageLimit = 3

        fragment.indexRVAdapter.notifyDataSetChanged()
        fragment.indexVPAdapter.notifyDataSetChanged()

        fragment.view!!.findViewById<ViewPager2>(R.id.vp2_index).setCurrentItem(fragment.viewModel.postion, false)
    }
}
