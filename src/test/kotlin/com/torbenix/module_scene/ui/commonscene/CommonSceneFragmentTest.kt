/*
 * Checks that reordering the home tab's common scenes by drag writes the new sort values to the
 * scene table. The test stores the home id in SPUtil, inserts three visible scenes with sorts 0 to
 * 2 and posts a sticky HomeEvent for that home. It then hosts the fragment and calls onMove and
 * clearView on the fragment's itemTouchCallback directly. Last, it polls the DAO until the names
 * and sorts match the swapped order.
 */
package com.torbenix.module_scene.ui.commonscene

import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import com.torbenix.testing.LampHome.Companion.io
import kotlinx.coroutines.flow.first
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.event.HomeEvent
import pers.dpal.common.util.SPUtil

/** The home tab's common scenes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class CommonSceneFragmentTest {

    /**
     * removeAllStickyEvents is needed because the test posts a sticky HomeEvent; left in place, it
     * would be delivered to subscribers that register in later tests.
     */
    @After
    fun reset() {
        ARouter.getInstance().destroy()
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** A scene dragged over the next one takes its place, and the new order is kept. */
    @Test
    fun aDraggedSceneKeepsItsNewPlace() {
        SPUtil.putString(SPUtil.HOME_ID, "h-common")
        val dao = SceneDatabase.getInstance(RuntimeEnvironment.getApplication()).sceneDao()
        // Each scene gets the id common-i and sort i, so the starting order is 回家 0, 离家 1, 睡眠 2.
        io { dao.insertScene(*listOf("回家", "离家", "睡眠").mapIndexed { i, name -> Scene("common-$i", "h-common", name = name, isShow = 1, sort = i) }.toTypedArray()) }
        EventBus.getDefault().postSticky(HomeEvent("h-common")) // as the home tab posts its home
        val page = LampHome.host(CommonSceneFragment.newInstance())
        val list = page.requireView().findViewById<RecyclerView>(R.id.rv_common_scene)
        // The wait expects 4 items although three scenes were inserted, so the adapter is expected
        // to hold one row beyond the scenes.
        waitFor("the common scenes") { page.rvAdapter.itemCount == 4 }

        // long-press 回家 and drag it onto 离家, as ItemTouchHelper reports it
        list.row(0).performLongClick()
        // The view holders are fetched after the long press; the !! fails the test if either
        // position 0 or 1 has no laid-out holder.
        val (first, second) = (0..1).map { list.findViewHolderForAdapterPosition(it)!! }
        page.itemTouchCallback.onMove(list, first, second)
        // clearView follows onMove, in the order ItemTouchHelper uses when a drag ends, and the
        // saved order is checked only after both calls.
        page.itemTouchCallback.clearView(list, first)
        val saved = listOf("离家" to 0, "回家" to 1, "睡眠" to 2)
        // Expected result: 回家 and 离家 swap sorts (0 becomes 1, 1 becomes 0) while 睡眠 keeps 2.
        waitFor("the saved order") { io { dao.getCommonScenes("h-common").first() }.map { it.name to it.sort } == saved }
    }
}
