/*
 * Walks a panel key through four linkage editors against the cloud fake and checks what each one
 * stores. A home, a gateway and four devices are registered both in the cloud fake and in the
 * local Room database. Each editor activity is then built with the panel as its "device" extra and
 * its target posted as a sticky event. Taps on editor views and on the options dialog choose
 * values, and the test polls the cloud's linkage list and parses each stored actions JSON to
 * compare fields.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.pattern.PatternActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.UpdateLinkageActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatecurtaincontrol.UpdateCurtainControlActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updatelamp.UpdateLightBeltControllerActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol.UpdateCurtainBean
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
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
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo"])
class PanelLinkageTest {

    /**
     * ARouter keeps process-wide state, so it is torn down after every test.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** Picks [option] in the options dialog a page of [screen] has open. */
    private fun pick(screen: FragmentActivity, option: String) {
        // The options dialog may be a top-level fragment or a child of a page fragment, so both
        // levels are searched, and the first fragment whose view holds ll_options is used. first
        // throws if no such dialog is open, which fails the test at that point.
        val dialog = screen.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .first { it.view?.findViewById<LinearLayout>(R.id.ll_options) != null }
        val options = dialog.requireView().findViewById<LinearLayout>(R.id.ll_options)
        // Options are matched by exact text, so a changed label makes first throw
        // NoSuchElementException instead of picking another entry.
        tap((0 until options.childCount).map { options.getChildAt(it) as TextView }.first { it.text == option })
    }

    @Test
    fun linksPanelKeyToDeviceLampModeCurtainAndLightBeltMode() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000121")
        // The home is created through the real repository so the cloud fake knows it, and its id
        // is stored as the current home id in SPUtil.
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "面板的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-panel", "网关", zigbeeMac = "00124B0000120001"))
        // Splits the six-character code into its first four and next two characters, so "0FAA8A"
        // gives "0FAA" and "8A". The MAC ends with the id's last two characters, so "lamp02" gets
        // a MAC ending in "02". Every device shares the one gateway and home.
        fun device(id: String, name: String, od: String, type: String) = Device(id, name, od.take(4), od.substring(4, 6), type,
            zigbeeMac = "00124B00001201${id.takeLast(2)}", gatewayId = gw.id, homeId = homeId)
        val panel = device("panel01", "客厅面板", "0FAA8A", "09_1")
        val lamp = device("lamp02", "客厅灯", "0FAA0D", "02")
        val curtain = device("curt03", "客厅窗帘", "0FAA0E", "02")
        val belt = device("belt04", "灯带", "0FAA0B", "03")
        // Copies go to the cloud fake so it and Room hold separate instances of each device.
        listOf(panel, lamp, curtain, belt).forEach { cloud.deviceCloud.addDevice(it.copy()) }
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); dao.insert(panel, lamp, curtain, belt) }
        val linkages = cloud.linkageCloud.linkages
        // Parses the actions JSON of the first linkage ending at endId. first throws if there is
        // none, so call this only after waiting for that linkage.
        fun actions(endId: String) = JsonParser.parseString(linkages.first { it.endId == endId }.actions).asJsonObject

        // the key follows the lamp (mode "同步", the first pattern offered)
        EventBus.getDefault().postSticky(arrayListOf(lamp))
        // The sticky device list must be posted before the activity is built for the screen to see
        // the lamp; tv_start confirms without choosing another pattern.
        val pattern = Robolectric.buildActivity(PatternActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PatternActivity::class.java).putExtra("device", panel)).setup().get()
        pattern.tap(R.id.tv_start)
        // Polled because the save completes asynchronously; only the existence of a sync linkage
        // to the lamp is checked.
        waitFor("the sync linkage") { linkages.any { it.endId == lamp.id && it.mode == "sync" } }

        // the key's "open" runs the lamp in mode 冷暖渐变 (7), gear 2
        fun <T : Activity> editor(cls: Class<T>, side: String, end: Device): T {
            EventBus.getDefault().postSticky(UpdateCurtainBean(side, end.id))
            return Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("endtype", "device").putExtra("device", panel)).setup().get()
        }
        val lampEditor = editor(UpdateLinkageActivity::class.java, "OPEN", lamp)
        lampEditor.tap(R.id.tl_upd_index_2)
        // Each row tap opens the options dialog that pick then searches, so a pick must follow its
        // own row tap.
        lampEditor.tap(R.id.siv_upd_mode); pick(lampEditor, "冷暖渐变")
        lampEditor.tap(R.id.siv_upd_mode_duration); pick(lampEditor, "2档")
        lampEditor.tap(R.id.tv_upd_complete)
        waitFor("the lamp mode linkage") { linkages.any { it.endId == lamp.id && it.mode == "customize" } }
        // The stored start state is the side passed to editor, here "OPEN".
        assertEquals("OPEN", linkages.first { it.endId == lamp.id && it.mode == "customize" }.startSwitchState)
        // Reads the first customize linkage in the list, which is the lamp's because no other
        // customize linkage exists yet. The three values are its state, modeIndex and duration
        // fields.
        assertEquals(listOf("SETMODE", "7", "2"), listOf("state", "modeIndex", "duration").map {
            JsonParser.parseString(linkages.first { l -> l.mode == "customize" }.actions).asJsonObject[it].asString })

        // the key's "close" closes the curtain
        val curtainEditor = editor(UpdateCurtainControlActivity::class.java, "CLOSE", curtain)
        // item_group_state opens the state options for the pick. This editor completes with
        // tv_complete, not tv_upd_complete as the other two do.
        curtainEditor.tap(R.id.item_group_state)
        pick(curtainEditor, "关闭")
        curtainEditor.tap(R.id.tv_complete)
        waitFor("the curtain linkage") { linkages.any { it.endId == curtain.id } }
        // actions(curtain.id) reads the first linkage ending at the curtain, which is the one just
        // created since none existed before.
        assertEquals(listOf("curtain", "CLOSE"), listOf("type", "state").map { actions(curtain.id)[it].asString })

        // the light belt breathes (light-belt mode 3)
        val beltEditor = editor(UpdateLightBeltControllerActivity::class.java, "OPEN", belt)
        beltEditor.tap(R.id.tl_upd_index_2)
        beltEditor.tap(R.id.siv_upd_belt_mode); pick(beltEditor, "呼吸灯模式")
        beltEditor.tap(R.id.tv_upd_complete)
        waitFor("the light belt linkage") { linkages.any { it.endId == belt.id } }
        // The belt's actions carry type, state and modeState; "BreathingLamp" is the value
        // expected from the "呼吸灯模式" pick.
        assertEquals(listOf("rgbw", "SETMODE", "BreathingLamp"), listOf("type", "state", "modeState").map { actions(belt.id)[it].asString })
    }
}
