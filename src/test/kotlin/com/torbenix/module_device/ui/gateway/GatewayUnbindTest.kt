/*
 * Drives the gateway detail screen to unbind a gateway, to clear its cache and to delete it,
 * checking the cloud fake, the local database and MQTT traffic. The test instance registers on
 * EventBus, and onAdd records the device_mac of each DeviceAddEvent, which the fake gateway client
 * fills with the topic it published to. hearAll republishes on every topic and retries until its
 * condition holds, so heard shows which topics still reach the app. The second test removes the
 * stored gateway from the cloud fake to force a refused delete, then restores it.
 */
package com.torbenix.module_device.ui.gateway

import android.content.Intent
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.torbenix.host.MqttBroker
import com.torbenix.module_device.R
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayViewModel
import com.torbenix.module_device.ui.gateway.gatewaydetailinfor.GatewayDetailInforActivity
import com.torbenix.module_device.ui.gateway.timetask.timeing.TimingTaskDetailsViewModel
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.LampHome.Companion.io
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.event.DeviceAddEvent
import pers.dpal.common.util.SPUtil
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.gateway"])
class GatewayUnbindTest {

    @After
    fun reset() {
        // Both tests run this teardown, including the one that never registers on EventBus.
        EventBus.getDefault().unregister(this)
        ARouter.getInstance().destroy()
    }

    /** Topics whose messages reached the app (a join message carrying its topic as device_mac). */
    private val heard = CopyOnWriteArrayList<String>()

    @Subscribe
    fun onAdd(event: DeviceAddEvent) {
        // Each published payload carries its own topic in device_mac, so the recorded value names
        // the topic the message arrived on.
        heard += JsonParser.parseString(event.data).asJsonObject.get("device_mac").asString
    }

    /** Unbinding (five taps, then confirm) drops the gateway on the server and locally, and its three topics go quiet. */
    @Test
    fun unbindDropsTheGatewayAndItsTopics() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000221")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "解绑的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val broker = MqttBroker.start()
        val mac = "00124B0002210001"
        // bound and followed as the add-gateway screen does
        val gw = io { SaveGatewayViewModel().saveGateway(Gateway("", "网关", zigbeeMac = mac, wifiIp = "127.0.0.1")) }.dataObject!!
        // Registered before any message is published, so every message the app delivers is
        // recorded.
        EventBus.getDefault().register(this)
        // The three topics the gateway's messages are expected on, built from its MAC.
        val gatewayTopics = listOf(mac, "${mac}_Fhwise", "zyzn/api/device/$mac/report")
        val gateway = MqttClient(broker, "gw-unbind", MemoryPersistence()).apply { connect() }
        // Publishes on every topic each time the condition is checked and sleeps 300 ms to allow
        // delivery. Messages use QoS 1 and are not retained, so a message reaches only subscribers
        // present when it is sent.
        fun hearAll(topics: List<String>, until: () -> Boolean) = CloudSession.waitFor("messages on $topics") {
            topics.forEach { gateway.publish(it, """{"gateway_mac":"$mac","device_mac":"$it"}""".toByteArray(), 1, false) }
            Thread.sleep(300)
            until()
        }
        hearAll(gatewayTopics) { heard.containsAll(gatewayTopics) }

        val intent = Intent(RuntimeEnvironment.getApplication(), GatewayDetailInforActivity::class.java).putExtra("gateway", gw)
        val screen = Robolectric.buildActivity(GatewayDetailInforActivity::class.java, intent).setup().get()
        repeat(6) { screen.tap(R.id.item_device_unbind) }
        tap(screen.dialog<CommonDialog>("unbindinggateway").requireView().findViewById(R.id.tv_positive))
        // The screen finishing marks the unbind as done; the cloud and local checks run only after
        // that.
        CloudSession.waitFor("the unbound screen closing") { screen.isFinishing }
        assertTrue(cloud.gatewaysOf(homeId).isEmpty())
        assertNull(io { GatewayRepo.INSTANCE.fetchLocalHomeGateway2(homeId) })

        // a topic still followed hears the gateway's client; the gateway's own topics no longer reach the app
        heard.clear()
        // A fresh topic followed through the app's client shows that delivery still works, so
        // silence on the gateway's topics comes from them no longer being followed, not from a
        // lost connection.
        MqttManager.getInstance().subscribeTopic("still-followed")
        hearAll(gatewayTopics + "still-followed") { "still-followed" in heard }
        // Compared as a set because hearAll may publish several rounds before its condition holds.
        assertEquals(setOf("still-followed"), heard.toSet())
        gateway.disconnect()
    }

    /** 清理缓存 (five taps, then confirm) and the title bar's 删除 send their requests after their dialogs have closed. */
    @Test
    fun clearsTheCacheAndDeletesAfterTheDialogsClose() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000222")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "清理的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = io { SaveGatewayViewModel().saveGateway(Gateway("", "网关", zigbeeMac = "00124B0002220001", wifiIp = "127.0.0.1")) }.dataObject!!
        // A timed task is added first so that clearing the cache has something to remove from the
        // cloud fake.
        assertTrue(io { TimingTaskDetailsViewModel().addGatewayTimedTask(gw, "scene-1", 1, "07:30", 1440, 0) }.success)

        val intent = Intent(RuntimeEnvironment.getApplication(), GatewayDetailInforActivity::class.java).putExtra("gateway", gw)
        val screen = Robolectric.buildActivity(GatewayDetailInforActivity::class.java, intent).setup().get()
        repeat(6) { screen.tap(R.id.item_clear_cache) }
        tap(screen.dialog<CommonDialog>("clear").requireView().findViewById(R.id.tv_positive))
        // Only this gateway's tasks are checked, so tasks of other gateways would not affect the
        // wait.
        CloudSession.waitFor("the gateway's timed tasks cleared") { cloud.gatewayCloud.timedTasks.none { it.gatewayId == gw.id } }

        // The delete action is the title bar's right-hand view from the common layout.
        val delete = screen.findViewById<View>(pers.dpal.common.R.id.tv_bar_right)
        assertTrue(delete.isShown)
        // a delete the cloud refuses leaves the screen open
        val stored = cloud.deviceCloud.gatewaysOf(homeId).single()
        // Removing the stored gateway makes the cloud fake refuse the delete; the same object is
        // added back afterwards so the second attempt succeeds.
        cloud.deviceCloud.gateways.remove(stored)
        tap(delete)
        tap(screen.dialog<CommonDialog>("delete").requireView().findViewById(R.id.tv_positive))
        CloudSession.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "网关不存在" }
        // A refused delete must leave the screen open.
        assertFalse(screen.isFinishing)
        cloud.deviceCloud.gateways.add(stored)
        tap(delete)
        tap(screen.dialog<CommonDialog>("delete").requireView().findViewById(R.id.tv_positive))
        CloudSession.waitFor("the gateway deleted") { cloud.deviceCloud.gatewaysOf(homeId).isEmpty() }
    }
}
