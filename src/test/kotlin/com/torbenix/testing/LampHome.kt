package com.torbenix.testing

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import pers.dpal.common.util.SPUtil

/** A logged-in home with a gateway on the cloud stand-in, whose MQTT reports reach the app, for the device screens. */
class LampHome(phone: String, gatewayMac: String) {
    val cloud = CloudSession.cloud.deviceCloud
    val homeId: String
    val gateway: Gateway
    private val dao get() = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()

    init {
        val user = CloudSession.login(phone)
        homeId = io { HomeRepo.INSTANCE.addHome(user.id, "灯的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        gateway = cloud.addGateway(homeId, Gateway("gw-$gatewayMac", "网关", zigbeeMac = gatewayMac))
        io { GatewayRepo.INSTANCE.saveGateway(gateway.copy()) }
        // as the app does for each gateway of its homes; the subscription is made in the background, so a probe
        // device is switched until its report arrives
        MqttBroker.start()
        MqttManager.getInstance().subscribeTopic(gatewayMac)
        val probe = add(Device("probe-$gatewayMac", "探针", "0FAA", "0D", "04", zigbeeMac = gatewayMac.dropLast(1) + "F", switchState = "02"))
        CloudSession.waitFor("the gateway's reports") {
            if (local(probe.id).switchState != "01") io { DeviceRepo.INSTANCE.controlDeviceSwitch(probe.copy(switchState = "01"), gatewayMac) }
            local(probe.id).switchState == "01" || run { Thread.sleep(500); local(probe.id).switchState == "01" }
        }
    }

    /** [device] on this gateway, in the cloud and stored as the app stores it. */
    fun add(device: Device): Device {
        val d = device.copy(gatewayId = gateway.id, homeId = homeId)
        cloud.addDevice(d.copy())
        io { dao.insert(d.copy()) }
        return d
    }

    fun local(id: String): Device = io { dao.getDeviceNotFlow(id) }

    companion object {
        // Room refuses the main thread
        fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

        /** Shows [fragment] in an activity, as the detail screen hosts its pages. */
        fun <F : Fragment> host(fragment: F): F {
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            CloudSession.idle()
            return fragment
        }
    }
}
