/*
 * Checks that a panel's info page shows a linkage the cloud already holds and opens the key editor
 * from it. A home, a gateway, a panel and a lamp are registered in the cloud fake and in Room. A
 * customize linkage from the panel to the lamp is then appended directly to the cloud's linkage
 * list. DeviceInfoActivity is launched with the panel id, and the test polls until the open-side
 * summary and the linked lamp's name appear. It then taps through and reads the next started
 * activity from the Robolectric shadow.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import android.content.Intent
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.cloud.LinkageCloud
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.UpdateSwitchInForActivity
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil
import pers.dpal.common.widget.itemview.SimpleItemInForView

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo"])
class PolarColorPanelInfoTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Room rejects main-thread database calls, so every repository and DAO call runs on
     * Dispatchers.IO and blocks the test until it returns.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun panelInfoShowsTheKeysLinkageAndOpensItsEditor() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000122")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "面板信息", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-panel2", "网关", zigbeeMac = "00124B0000122001"))
        val panel = Device("panel11", "客厅面板", "0FAA", "8A", "09_1", zigbeeMac = "00124B0000122011", gatewayId = gw.id,
            homeId = homeId, spreadingType = "02", property = """{"relay":"CLOSE_01"}""", od = "0FAA8A09")
        val lamp = Device("lamp12", "客厅灯", "0FAA", "0D", "02", zigbeeMac = "00124B0000122012", gatewayId = gw.id, homeId = homeId)
        listOf(panel, lamp).forEach { cloud.deviceCloud.addDevice(it.copy()) }
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao().insert(panel, lamp) }
        // Added straight to the cloud fake rather than through an editor, so the page has to fetch
        // it. Its actions hold modeIndex "7" and duration "2", which the page is expected to show
        // as "冷暖渐变 | 2档".
        cloud.linkageCloud.linkages += LinkageCloud.Linkage("lk1", gw.id, panel.zigbeeMac, panel.productType, "customize", "OPEN",
            """{"type":"light","state":"SETMODE","duration":"2","modeIndex":"7"}""", lamp.id, "device", lamp.zigbeeMac, "0FAA", "0D", "02")

        val screen = Robolectric.buildActivity(DeviceInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", panel.id)).setup().get()
        // The summary view may not exist until the panel's page is attached, hence the safe call
        // inside the poll.
        waitFor("the open side of the linkage") { screen.findViewById<TextView>(R.id.tmper_duration_open)?.text == "冷暖渐变 | 2档" }
        // The lamp is created without a room, and the row is expected to read its name followed by
        // "(无房间)".
        waitFor("the linked lamp") { screen.findViewById<SimpleItemInForView>(R.id.item_device_liandong)
            .findViewById<TextView>(pers.dpal.common.R.id.tv_item_content).text == "客厅灯(无房间)" }

        tap(screen.findViewById(R.id.item_device_liandong))
        tap(screen.findViewById(R.id.ll_open))
        // nextStartedActivity pops the most recent intent the screen started, so this checks that
        // the ll_open tap led to UpdateSwitchInForActivity. component!! fails if that intent was
        // implicit.
        assertEquals(UpdateSwitchInForActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
