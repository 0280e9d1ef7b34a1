package com.torbenix.module_device.ui.deviceinfo

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.GatewayRepo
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
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.SPUtil
import pers.dpal.common.widget.itemview.SimpleItemView

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo"])
class DeviceInfoActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun renamesTheDevice() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000121")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "信息页的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-info", "网关", zigbeeMac = "00124B0000120001"))
        val plug = Device("info-plug", "插座", "0FAA", "02", "02", zigbeeMac = "00124B0000120101", gatewayId = gw.id,
            homeId = homeId, imgUrl = "https://img.example/device/plug.png")
        cloud.addDevice(plug.copy())
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); dao.insert(plug.copy()) }

        // as the detail screen opens it: the device id in extra "device"
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", plug.id)
        val screen = Robolectric.buildActivity(DeviceInfoActivity::class.java, intent).setup().get()
        waitFor("the info page") { screen.findViewById<SimpleItemView>(R.id.item_device_name) != null }
        val nameRow = screen.findViewById<SimpleItemView>(R.id.item_device_name)
        val nameText = { nameRow.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content).text.toString() }
        waitFor("the device's name") { nameText() == "插座" }

        tap(nameRow)
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.fl_device_info)!!
        waitFor("the name dialog") { fragment.childFragmentManager.findFragmentByTag("name")?.view != null }
        val dialog = fragment.childFragmentManager.findFragmentByTag("name") as SimpleEditDialog
        dialog.requireView().findViewById<EditText>(pers.dpal.common.R.id.et_dialog_content).setText("床头插座")
        tap(dialog.requireView().findViewById(pers.dpal.common.R.id.tv_positive))

        waitFor("the new name on the page") { nameText() == "床头插座" }
        assertEquals("床头插座", cloud.device(plug.id)!!.name)
        assertEquals("床头插座", io { dao.getDeviceNotFlow(plug.id).name })
    }
}
