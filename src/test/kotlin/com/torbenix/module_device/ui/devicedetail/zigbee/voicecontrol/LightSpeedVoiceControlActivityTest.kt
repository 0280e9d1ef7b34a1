/*
 * Runs the voice panel screen end to end through three of its tabs. Setup puts the panel and a
 * curtain on the cloud and in Room, gives the voice cloud one scene for the panel, and saves the
 * gateway. The curtain tab is bound through an add flow spanning two more activities, each built
 * from the intent the previous one started. The scene tab is checked for its tiles and phrases.
 * The AC tab is switched off, refused a mode while off, switched on and set to cooling.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.cloud.VoiceCloud
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceMessage
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.VoiceAddDeviceActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select.SelectVoiceTypeActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.VoiceAirConditionerFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.curtains.VoiceCurtainsFragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.scene.VoiceSceneFragment
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

// A sandbox of its own (instrumentedPackages), as in DeviceRepoCloudTest: the repo singletons keep the cloud address they
// were made with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol"])
class LightSpeedVoiceControlActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun curtainTabBindsACurtainSceneTabListsItsScenesAndAcTabSwitchesAndSetsTheMode() {
        val server = CloudSession.cloud
        val user = CloudSession.login("13800000111")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "语音的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = server.deviceCloud.addGateway(homeId, Gateway("gw-v", "网关", zigbeeMac = "00124B0000110001"))
        val panel = Device("v1", "语音面板", "0FAA", "8A", "11", zigbeeMac = "00124B0000110002", gatewayId = gw.id, homeId = homeId)
        val curtain = Device("c1", "客厅窗帘", "0FAA", "0E", "02", zigbeeMac = "00124B0000110003", gatewayId = gw.id, homeId = homeId)
        listOf(panel, curtain).forEach { server.deviceCloud.addDevice(it.copy()) }
        // This single scene is why the scene tab later waits for exactly two items.
        server.voiceCloud.scenes += VoiceCloud.Scene("vs1", panel.id, "scene-1", "1A01")
        io {
            GatewayRepo.INSTANCE.saveGateway(gw.copy())
            DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(panel, curtain)
        }

        // as DeviceDetailActivity opens od 0FAA8A11
        val screen = Robolectric.buildActivity(LightSpeedVoiceControlActivity::class.java,
            Intent().putExtra("device", panel)).setup().get()
        // Returns the first fragment of the given type in the activity's manager, or null while
        // the pager has not created it.
        fun <T> page(type: Class<T>) = screen.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull()
        // A visible img_add is the sign that the curtain tab has loaded without a bound curtain.
        waitFor("the unbound curtain tab") { page(VoiceCurtainsFragment::class.java)?.view?.findViewById<View>(R.id.img_add)?.visibility == View.VISIBLE }
        val curtains = page(VoiceCurtainsFragment::class.java)!!.requireView()

        // add → ZigBee device → the room's curtain → save
        tap(curtains.findViewById(R.id.img_add))
        // Robolectric records started intents without launching them, so each next activity is
        // built from the intent its predecessor started, with extras exactly as the app set them.
        val add = Robolectric.buildActivity(VoiceAddDeviceActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        add.tap(R.id.item_voice_add_zigbee)
        val select = Robolectric.buildActivity(SelectVoiceTypeActivity::class.java, shadowOf(add).nextStartedActivity).setup().get()
        // The tiles load asynchronously, so this waits for any fragment whose rv_select_device has
        // at least one item; the first such list is then used.
        waitFor("the curtain tile") {
            select.supportFragmentManager.fragments.any { (it.view?.findViewById<RecyclerView>(R.id.rv_select_device)?.adapter?.itemCount ?: 0) > 0 }
        }
        val tiles = select.supportFragmentManager.fragments.first { it.view?.findViewById<RecyclerView>(R.id.rv_select_device) != null }
            .requireView().findViewById<RecyclerView>(R.id.rv_select_device)
        tap(tiles.row(0))
        select.tap(R.id.tv_complete)
        waitFor("the binding on the cloud") { server.voiceCloud.virtuals.isNotEmpty() }
        // The list equality requires exactly one binding, for c1 with virtual type "curtain".
        assertEquals(listOf("c1" to "curtain"), server.voiceCloud.virtuals.map { it.endDeviceId to it.virtualType })

        // the panel's info screen posts this after a change; the tab reloads its binding
        EventBus.getDefault().post(VoiceMessage("", "", "voice"))
        // The shown name together with the hidden add button shows the tab has switched from its
        // unbound to its bound view.
        waitFor("the bound curtain's name") { curtains.findViewById<TextView>(R.id.tv_curtain_name).text.toString() == "客厅窗帘" }
        assertEquals(View.GONE, curtains.findViewById<View>(R.id.img_add).visibility)

        // the scene tab lists the panel's voice scene, with an add tile, and its phrases
        screen.findViewById<ViewPager2>(R.id.vp2_index).currentItem = 3
        // page() is polled here because the pager builds this fragment only after position 3 has
        // been selected.
        waitFor("the scene tab") { (page(VoiceSceneFragment::class.java)?.view?.findViewById<RecyclerView>(R.id.rv_scene)?.adapter?.itemCount ?: 0) == 2 }
        val tips = page(VoiceSceneFragment::class.java)!!.requireView().findViewById<RecyclerView>(R.id.rv_tips)
        assertEquals("明亮模式", tips.row(1).findViewById<TextView>(R.id.tv_title).text.toString())

        // the AC tab: off through the cloud, then a mode waits for on; on again, cooling is stored and shown
        screen.findViewById<ViewPager2>(R.id.vp2_index).currentItem = 4
        waitFor("the AC tab") { page(VoiceAirConditionerFragment::class.java)?.view != null }
        // Keeps the fragment as well as its view, because the power checks read its
        // viewModel.switch directly.
        val acPage = page(VoiceAirConditionerFragment::class.java)!!
        val ac = acPage.requireView()
        tap(ac.findViewById(R.id.tv_cut))
        tap(ac.findViewById(R.id.ll_switch_openorclose))
        // the command's answer (its toast) can come after the state report
        waitFor("the off command and state") {
            // Polls the cloud's switchState, the view model and the toast together, moving on only
            // once all three agree on off.
            server.deviceCloud.device("v1")!!.switchState == "02" && !acPage.viewModel.switch && ShadowToast.getTextOfLatestToast() == "指令已下发"
        }
        tap(ac.findViewById(R.id.ll_refrigeration))
        // Asserted with no wait: the refusal toast is expected straight after the tap while the
        // panel is off.
        assertEquals("请先将空调设备打开，在进行操作", ShadowToast.getTextOfLatestToast())
        tap(ac.findViewById(R.id.ll_switch_openorclose))
        // On must show both on the cloud and in viewModel.switch before the mode key is tried
        // again.
        waitFor("the on command and state") { server.deviceCloud.device("v1")!!.switchState == "01" && acPage.viewModel.switch }
        tap(ac.findViewById(R.id.ll_refrigeration))
        // Reads the panel's stored actions from Room on each poll; cooling is stored as modeAc
        // "03" and then shown as "制冷".
        waitFor("cooling stored") { io { DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().getDeviceNotFlow("v1") }.actions!!.contains("\"modeAc\":\"03\"") }
        assertEquals("制冷", ac.findViewById<TextView>(R.id.tv_mode).text.toString())
    }
}
