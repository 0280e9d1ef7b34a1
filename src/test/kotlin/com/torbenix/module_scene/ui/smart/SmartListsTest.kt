/*
 * Hosts SmartFragment in a bare FragmentActivity and checks two of its ViewPager2 pages. The first
 * test seeds two scenes and one automation in the cloud and pulls the scenes down with
 * SceneRepo.fetchScenes. It then reads the row names from the scene and automation lists and runs
 * one row from each, expecting the success toast. The second test registers the gateway's versions
 * in the cloud, saves the gateway through SaveGatewayViewModel and moves the pager to index 3. It
 * then checks that the add button starts GroupAddActivity once smart.gateway is set.
 */
package com.torbenix.module_scene.ui.smart

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.GatewayStandIn
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayViewModel
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.R
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.module_scene.ui.group.groupdetail.GroupAddActivity
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.AutoScene
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.ui.smart"])
class SmartListsTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Blocks the test thread on Dispatchers.IO so that suspend repo calls can be made from plain
     * test code.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun theSmartTabListsTheHomesScenesAndAutomations() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000084")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "智能之家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-smart", "网关", zigbeeMac = "00124B0000840001"))
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()) }
        // The scenes get codes 1 and 2 and sorts 1 and 2, and the scene list is expected to show
        // them in that order.
        cloud.sceneCloud.scenes += listOf(Scene("s1", homeId, gw.zigbeeMac, "回家", "scene_01", code = 1, sort = 1),
            Scene("s2", homeId, gw.zigbeeMac, "离家", "scene_02", code = 2, sort = 2))
        // The last argument, 0, and no executeDeviceState give an automation with no actions to
        // run.
        cloud.sceneCloud.autoScenes += AutoScene("a1", homeId, gw.zigbeeMac, "开门亮灯", 1, 0)
        // the home's scenes come down when the home is opened
        assertEquals(true, io { SceneRepo.INSTANCE.fetchScenes() }.success)

        // the smart tab as MainActivity hosts it: its pager shows the scene list, then the automation list
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val smart = SmartFragment.newInstance()
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, smart).commitNow()
        val pager = smart.requireView().findViewById<ViewPager2>(R.id.vp2_smart)
        // Reads each row's tv_scene_name text in adapter order, so the assertions check both the
        // names and their order.
        fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
            list.row(it).findViewById<TextView>(R.id.tv_scene_name).text.toString()
        }
        // Waits until a RecyclerView with this id is in the fragment's view tree, since a page may
        // not be built yet right after the pager moves.
        fun page(id: Int): RecyclerView {
            waitFor("the page's list") { smart.requireView().findViewById<RecyclerView>(id) != null }
            return smart.requireView().findViewById(id)
        }
        val scenes = page(R.id.rv_scene)
        waitFor("the scenes") { scenes.adapter!!.itemCount == 2 }
        assertEquals(listOf("回家", "离家"), names(scenes))

        // false turns off smooth scrolling, so the page switch needs no animation to finish.
        pager.setCurrentItem(1, false)
        val autos = page(R.id.rv_auto)
        waitFor("the automations") { autos.adapter!!.itemCount == 1 }
        assertEquals(listOf("开门亮灯"), names(autos))

        // run from the lists: a scene and an automation that carry no actions spin and report success
        fun run(list: RecyclerView) {
            // Clears earlier toasts so that showedToast can match only a toast raised by this run.
            ShadowToast.reset()
            tap(list.row(0).findViewById<ImageView>(R.id.iv_execute))
            // Advances the main looper by 2 seconds of virtual time, so delayed work posted after
            // the tap runs before the toast is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertTrue(ShadowToast.showedToast("执行成功"))
        }
        run(autos)
        // Back to page 0, whose list is looked up again through page() instead of reusing scenes.
        pager.setCurrentItem(0, false)
        run(page(R.id.rv_scene))
    }

    /** 群组's + opens the group editor once the home's gateway, bound after it reported its versions, supports groups. */
    @Test
    fun theGroupTabsAddOpensTheGroupEditor() {
        val user = CloudSession.login("13800000085")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "群组之家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val lan = GatewayStandIn("00124B0000850001", "A0B1C2000085")
        // The cloud is told the gateway is on, with lan's versions, before the gateway is saved,
        // and lan is closed once the save returns.
        CloudSession.cloud.deviceCloud.gatewayOn(lan.zigbeeMac, lan.hardwareVersion, lan.softwareVersion)
        io { SaveGatewayViewModel().saveGateway(Gateway("", "网关", zigbeeMac = lan.zigbeeMac, wifiIp = "127.0.0.1")) }
        lan.close()

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val smart = SmartFragment.newInstance()
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, smart).commitNow()
        smart.requireView().findViewById<ViewPager2>(R.id.vp2_smart).setCurrentItem(3, false)
        // The add button is tapped only after the fragment has loaded the home's gateway.
        waitFor("the home's gateway") { smart.gateway != null }
        tap(smart.requireView().findViewById(R.id.iv_smart_add))
        // If no activity was started, the chain yields null and the assertion fails.
        assertEquals(GroupAddActivity::class.java.name, shadowOf(host).nextStartedActivity?.component?.className)
    }
}
