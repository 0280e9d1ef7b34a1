/*
 * Takes one home through room management. Three rooms are added with AddRoomActivity. The second
 * is renamed through RoomDetailActivity, opened from RoomManageActivity's swipe list, and the
 * third is deleted with its swipe menu. The remaining two are then reordered through the
 * activity's private item touch callback, and their local order is checked by the sort field.
 * menuOf and clickable search a row's view tree depth first, because the swipe list wraps the
 * row's content and menus in its own layouts.
 */
package com.torbenix.module_home.ui.roommanage

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.ItemTouchHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.R
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.module_home.ui.addroom.AddRoomActivity
import com.torbenix.module_home.ui.roomdetail.RoomDetailActivity
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.type
import com.torbenix.testing.CloudSession.waitFor
import com.yanzhenjie.recyclerview.SwipeMenuView
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.SimpleEditDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RoomManageActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Returns the first SwipeMenuView in depth-first order that has children, passing over empty
     * ones. The !! throws if the row has none.
     */
    private fun menuOf(row: View): SwipeMenuView {
        fun find(v: View): SwipeMenuView? = (v as? SwipeMenuView)?.takeIf { it.childCount > 0 }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(row)!!
    }

    /** The swipe list puts the row's click on the content inside its swipe layout. */
    private fun clickable(v: View): View? = if (v.hasOnClickListeners() && v !is SwipeMenuView) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }

    @Test
    fun addRenameDeleteAndReorderRooms() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000021")
        // The home is added through the repository with plain runBlocking, outside any activity.
        val homeId = runBlocking { HomeRepo.INSTANCE.addHome(user.id, "测试的家", "home_01") }.dataObject.id
        for (name in listOf("客厅", "卧室", "厨房")) {
            // Each room gets its own AddRoomActivity, and the loop waits for it to finish before
            // the next one. That keeps the cloud's order the same as the loop's order.
            val add = Robolectric.buildActivity(AddRoomActivity::class.java, Intent().putExtra("homeid", homeId)).setup().get()
            add.type(R.id.et_room_name, name)
            add.tap(R.id.tv_save)
            waitFor("room $name") { add.isFinishing }
        }
        assertEquals(listOf("客厅", "卧室", "厨房"), cloud.rooms.filter { it.homeId == homeId }.map { it.name })

        val manage = Robolectric.buildActivity(RoomManageActivity::class.java, Intent().putExtra("homeid", homeId)).setup().get()
        val list = manage.findViewById<SwipeRecyclerView>(R.id.rv_room)
        waitFor("the room list") { list.adapter!!.itemCount == 3 }

        // Row 1 is 卧室, which becomes 主卧.
        tap(clickable(list.row(1))!!)
        val detail = Robolectric.buildActivity(RoomDetailActivity::class.java, shadowOf(manage).nextStartedActivity).setup().get()
        detail.tap(R.id.item_room_name)
        val rename = detail.dialog<SimpleEditDialog>("rename_room")
        rename.requireView().findViewById<EditText>(pers.dpal.common.R.id.et_dialog_content).setText("主卧")
        tap(rename.requireView().findViewById(pers.dpal.common.R.id.tv_positive))
        waitFor("the new room name") { cloud.rooms.any { it.homeId == homeId && it.name == "主卧" } }

        // Swipe menu "delete" on the kitchen.
        tap(menuOf(list.row(2)).getChildAt(0))
        waitFor("the deletion") { cloud.rooms.count { it.homeId == homeId } == 2 }
        waitFor("the list without it") { list.adapter!!.itemCount == 2 }

        // Long-press the first room and drag it below the second, as ItemTouchHelper reports it.
        list.row(0).performLongClick()
        // The callback is a private field, read by reflection under the name "itemTouchCallback";
        // renaming the field breaks this line.
        val callback = RoomManageActivity::class.java.getDeclaredField("itemTouchCallback")
            .apply { isAccessible = true }.get(manage) as ItemTouchHelper.Callback
        val first = list.findViewHolderForAdapterPosition(0)!!
        val second = list.findViewHolderForAdapterPosition(1)!!
        // After the deletion the list is 客厅, 主卧. Moving row 0 onto row 1 and ending the drag
        // should store 主卧 before 客厅.
        callback.onMove(list, first, second)
        callback.clearView(list, first)
        waitFor("the new order") {
            // Local rooms are sorted by their sort value, so the check reads the saved order
            // rather than the list's order.
            runBlocking(Dispatchers.IO) { RoomRepo.INSTANCE.fetchLocalRooms(homeId) }.sortedBy { it.sort }.map { it.name } == listOf("主卧", "客厅")
        }
    }
}
