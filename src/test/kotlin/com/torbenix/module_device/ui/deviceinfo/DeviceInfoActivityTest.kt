package com.torbenix.module_device.ui.deviceinfo

import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.torbenix.host.MqttBroker
import com.torbenix.service_device.deviceaction.CardPowerOnAction
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.contrarywind.view.WheelView
import com.torbenix.service_device.db.entity.ProdInformation
import org.robolectric.shadows.ShadowToast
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
import pers.dpal.common.util.SPUtil
import pers.dpal.common.widget.itemview.SimpleItemView

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo"])
class DeviceInfoActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private val dao get() = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()

    /** A home with a gateway and [device] (its ids given by [make]) in the cloud and the local database. */
    private fun seed(phone: String, make: (homeId: String, gatewayId: String) -> Device): Device {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login(phone)
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "信息页的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-$phone", "网关", zigbeeMac = "00124B000$phone".take(16)))
        val device = make(homeId, gw.id)
        cloud.addDevice(device.copy())
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); dao.insert(device.copy()) }
        return device
    }

    /** The info screen as the detail screen opens it: the device id in extra "device". */
    private fun open(device: Device): DeviceInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", device.id)
        val screen = Robolectric.buildActivity(DeviceInfoActivity::class.java, intent).setup().get()
        waitFor("the info page") { screen.findViewById<SimpleItemView>(R.id.item_device_name) != null }
        return screen
    }

    private fun DeviceInfoActivity.page() = supportFragmentManager.findFragmentById(R.id.fl_device_info)!!

    /** Confirms the dialog the page shows under [tag]. */
    private fun DeviceInfoActivity.confirm(tag: String, before: (View) -> Unit = {}) {
        waitFor("dialog $tag") { page().childFragmentManager.findFragmentByTag(tag)?.view != null }
        val dialog = page().childFragmentManager.findFragmentByTag(tag) as DialogFragment
        before(dialog.requireView())
        tap(dialog.requireView().findViewById(pers.dpal.common.R.id.tv_positive))
    }

    @Test
    fun renamesTheDevice() {
        val cloud = CloudSession.cloud.deviceCloud
        val plug = seed("13800000121") { homeId, gatewayId ->
            Device("info-plug", "插座", "0FAA", "02", "02", zigbeeMac = "00124B0000120101", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/plug.png")
        }
        val screen = open(plug)
        val nameRow = screen.findViewById<SimpleItemView>(R.id.item_device_name)
        val nameText = { nameRow.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content).text.toString() }
        waitFor("the device's name") { nameText() == "插座" }

        tap(nameRow)
        screen.confirm("name") { it.findViewById<EditText>(pers.dpal.common.R.id.et_dialog_content).setText("床头插座") }

        waitFor("the new name on the page") { nameText() == "床头插座" }
        assertEquals("床头插座", cloud.device(plug.id)!!.name)
        assertEquals("床头插座", io { dao.getDeviceNotFlow(plug.id).name })
    }


    @Test
    fun setsAndClearsTheCurtainTravelAndReversesIt() {
        val curtain = seed("13800000122") { homeId, gatewayId ->
            Device("info-curtain", "窗帘", "0FAA", "0E", "02", zigbeeMac = "00124B0000120201", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/curtain.png", prodInformation = ProdInformation(arrayListOf("91")))
        }
        val screen = open(curtain)
        for ((row, what) in listOf(R.id.si_setting_open to "open", R.id.si_setting_close to "close", R.id.si_setting_delete to "delete")) {
            waitFor("the $what travel row") { screen.findViewById<View>(row)?.isShown == true }
            tap(screen.findViewById(row))
            screen.confirm("trip")
            waitFor("the $what travel sent") { ShadowToast.getTextOfLatestToast() == "发送成功！" }
            ShadowToast.reset()
        }
        tap(screen.findViewById(R.id.item_reverse))
        screen.confirm("oneKey")
        waitFor("the reverse sent") { ShadowToast.getTextOfLatestToast() == "发送成功！" }
    }

    @Test
    fun setsTheSensorPushMode() {
        val cloud = CloudSession.cloud.deviceCloud
        val sensor = seed("13800000123") { homeId, gatewayId ->
            Device("info-sensor", "门磁", "0FBE", "01", "02", zigbeeMac = "00124B0000120301", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/door.png", pushType = 1)
        }
        val screen = open(sensor)
        waitFor("the push row") { screen.findViewById<View>(R.id.item_putsh_set) != null }
        tap(screen.findViewById(R.id.item_putsh_set))
        // the third option: 撤防推送
        screen.confirm("push") { it.findViewById<WheelView>(pers.dpal.common.R.id.wv_options).currentItem = 2 }
        waitFor("the push mode saved") { cloud.device(sensor.id)!!.pushType == 3 }
        waitFor("the local copy") { io { dao.getDeviceNotFlow(sensor.id).pushType } == 3 }
    }

    @Test
    fun deletesTheDevice() {
        val cloud = CloudSession.cloud.deviceCloud
        val lamp = seed("13800000124") { homeId, gatewayId ->
            Device("info-lamp", "台灯", "0FAA", "02", "02", zigbeeMac = "00124B0000120401", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/lamp.png")
        }
        val screen = open(lamp)
        tap(screen.findViewById(R.id.tv_delete))
        waitFor("the delete dialog") { screen.supportFragmentManager.findFragmentByTag("delete_device")?.view != null }
        tap((screen.supportFragmentManager.findFragmentByTag("delete_device") as DialogFragment).requireView()
            .findViewById(pers.dpal.common.R.id.tv_positive))
        waitFor("the screen closed") { screen.isFinishing }
        assertEquals(null, cloud.device(lamp.id))
        assertEquals(null, io { dao.getDeviceNotFlow(lamp.id) })
    }

    @Test
    fun setsTheCardPowerOnDelay() {
        MqttBroker.start()
        val card = seed("13800000125") { homeId, gatewayId ->
            Device("info-card", "插卡取电", "0FAA", "81", "06", zigbeeMac = "00124B0000120501", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/card.png", actions = "{\"cardState\":\"01\",\"laterTime\":\"10\"}")
        }
        val gatewayMac = io { GatewayRepo.INSTANCE.fetchLocalGateway(card.gatewayId!!) }!!.zigbeeMac
        val screen = open(card)
        val delayText = { screen.findViewById<SimpleItemView>(R.id.item_device_delay_setting)
            ?.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content)?.text?.toString() }
        waitFor("the stored delay") { delayText() == "25秒" }

        tap(screen.findViewById(R.id.item_device_delay_setting))
        waitFor("the delay dialog") { screen.page().childFragmentManager.findFragmentByTag("CardPowerOn")?.view != null }
        val dialog = screen.page().childFragmentManager.findFragmentByTag("CardPowerOn") as DialogFragment
        dialog.requireView().findViewById<WheelView>(pers.dpal.common.R.id.wv_time).currentItem = 100
        tap(dialog.requireView().findViewById(pers.dpal.common.R.id.tv_determine))

        // the device's reply: its parameter report on the gateway's topic for it (again until the page's
        // subscription, made in the background, is in place)
        val device = MqttClient(MqttBroker.url, "card-device", MemoryPersistence()).apply { connect() }
        val report = "{\"deviceMac\":\"${card.zigbeeMac}\",\"actions\":{\"cardState\":\"01\",\"laterTime\":\"100\"}}"
        waitFor("the new delay") {
            device.publish("${gatewayMac}_${card.zigbeeMac}_param", MqttMessage(report.toByteArray()))
            delayText() == "115秒" || run { Thread.sleep(500); CloudSession.idle(); delayText() == "115秒" }
        }
        device.disconnect()
        assertEquals("100", io { Gson().fromJson(dao.getDeviceNotFlow(card.id).actions, CardPowerOnAction::class.java).laterTime })
    }
}
