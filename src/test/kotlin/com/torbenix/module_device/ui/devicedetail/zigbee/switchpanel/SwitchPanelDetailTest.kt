/*
 * Exercises two panel kinds opened through DetailScreen. For the two-way switch panel, both ways
 * are stored as separate devices that share one zigbee MAC and od, and switching each way must
 * change only that way's state. For the scene panel, the test walks a button's menu into
 * UScenePanelButtonDialog and feeds it a chosen scene by calling the screen's onActivityResult
 * directly. It then checks the binding both on the cloud and on the button row.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchpanel

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.dialog.UScenePanelButtonDialog
import com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.intelligencescene.IntelligenceScenePanelFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.switchpanel.newswitchpanel.NewSwitchPanelFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages): the repo singletons keep the cloud address they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.switchpanel"])
class SwitchPanelDetailTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** A two-way switch panel (0FAA0604): one page per way; each way's switch turns only that way on. */
    @Test
    fun eachWayOfASwitchPanelTurnsOn() {
        val home = LampHome("13800000831", "00124B0000830001")
        // Ways differ in id, name, the fifth constructor argument ("04_1", "04_2") and sortInt,
        // while sharing zigbeeMac "00124B0000830002" and od "0FAA0604".
        fun way(n: Int) = home.add(Device("sw$n", "开关$n", "0FAA", "06", "04_$n", od = "0FAA0604",
            zigbeeMac = "00124B0000830002", switchState = "02", sortInt = n))
        val first = way(1)
        way(2)
        val screen = DetailScreen.open(first)

        tap(screen.page<NewSwitchPanelFragment>("sw1").findViewById(R.id.tv_device_switch))
        waitFor("way 1 on") { home.local("sw1").switchState == "01" }
        // Way 2 must still read "02" after way 1's report, showing the command reached one way
        // only.
        assertEquals("02", home.local("sw2").switchState)

        // Taps the second child of tl_device to bring way 2's page forward before looking it up.
        tap(screen.findViewById<ViewGroup>(R.id.tl_device).getChildAt(1))
        val second = screen.page<NewSwitchPanelFragment>("sw2")
        tap(second.findViewById(R.id.tv_device_switch))
        waitFor("way 2 on") { home.local("sw2").switchState == "01" && second.findViewById<TextView>(R.id.tv_device_state).text == "已开启" }
        assertEquals("01", home.cloud.device("sw2")!!.switchState)
        // Way 1's "01" must also survive way 2's command.
        assertEquals("01", home.local("sw1").switchState)
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. The sequence
     * is lazy, so the search stops at the first match, and it returns null when nothing matches.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
        else -> null
    }

    /** The scene panel (0FAA8A04): a button's "切换" menu, a scene chosen, and the button is bound to it. */
    @Test
    fun bindsASceneToAPanelButton() {
        val home = LampHome("13800000832", "00124B0000830011")
        // Gives the cloud a name for "scene-1" before the panel opens, so the bound button can
        // later show "回家".
        home.cloud.sceneNames["scene-1"] = "回家"
        val panel = home.add(Device("sp1", "场景面板", "0FAA", "8A", "04", zigbeeMac = "00124B0000830012"))
        val screen = DetailScreen.open(panel)
        val page = screen.page<IntelligenceScenePanelFragment>()
        val buttons = page.findViewById<RecyclerView>(R.id.rv_buttons)

        // Finds the "切换" label in the first button row and taps its parent view rather than the
        // label itself.
        tap(buttons.row(0).withText("切换")!!.parent as View)
        val fragment = screen.fragments.single() as IntelligenceScenePanelFragment
        waitFor("the button dialog") { fragment.childFragmentManager.findFragmentByTag("u_scene")?.view != null }
        val dialog = fragment.childFragmentManager.findFragmentByTag("u_scene") as UScenePanelButtonDialog
        tap(dialog.requireView().findViewById(R.id.tv_scene))
        // the scene list (/scene/select, module_scene) answers with the chosen scene, as it does when one is picked
        val chosen = Intent().putExtra("/scene/select", Scene("scene-1", home.homeId, name = "回家", code = 3))
        // onActivityResult is protected on Activity, so it is reached by reflection with
        // isAccessible set. The request code is the dialog's own REQUEST_SCENE, and the result
        // carries a Scene under "/scene/select".
        Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(screen, dialog.REQUEST_SCENE, Activity.RESULT_OK, chosen)
        assertEquals("回家", dialog.requireView().findViewById<TextView>(R.id.tv_scene).text.toString())
        tap(dialog.requireView().findViewById(R.id.tv_positive))

        // Row 0 is expected to bind as wayNumber 1: rows count from 0 while panel ways count from
        // 1.
        waitFor("the binding") { home.cloud.panelButtons.any { it.deviceId == "sp1" && it.wayNumber == 1 && it.localSceneId == "scene-1" } }
        waitFor("the bound scene on the button") {
            buttons.row(0).findViewById<TextView>(R.id.tv_scene_name).text == "回家"
        }
    }
}
