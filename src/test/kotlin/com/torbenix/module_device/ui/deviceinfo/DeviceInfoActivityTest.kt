/*
 * Drives the device info screen under Robolectric against an in-process cloud and the real Room
 * databases. Each test seeds a home, gateway and device in both stores, opens DeviceInfoActivity
 * with the device id, and acts through taps and dialogs. It then checks the cloud record, the
 * local row and what the page shows. The helpers are meant to be used in order: seed first, then
 * open, then page and confirm. Screens started for a result are built by hand from the intent
 * Robolectric recorded, and their result is fed back with receiveResult.
 */
package com.torbenix.module_device.ui.deviceinfo

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_device.ui.deviceinfo.smartBedinfo.bedorscene.SmartBedOrSceneActivity
import com.torbenix.module_device.ui.gateway.timetask.selectscene.SelectTimeSceneActivity
import com.torbenix.module_device.ui.roomdevicelist.newroomdevicelist.NewRoomDeviceListFragment
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.module_home.ui.indexroomlist.IndexRoomListFragment
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.LampHome
import com.torbenix.module_device.ui.temperature.details.Informationequipment.InformationEquipmentActivity
import com.torbenix.service_scene.db.entity.Group
import org.robolectric.Shadows.shadowOf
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

/**
 * instrumentedPackages makes Robolectric load the listed package through its instrumenting class
 * loader, and BaseApplication is the application created for each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo"])
class DeviceInfoActivityTest {

    /**
     * JUnit runs this after every test, failed or not, so no ARouter instance from one test's
     * screens is left for the next.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    // Room refuses the main thread
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * A getter rather than a stored value, so each use asks DeviceDatabase.getInstance for the
     * application's database again.
     */
    private val dao get() = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()

    /** A home with a gateway and [device] (its ids given by [make]) in the cloud and the local database. */
    private fun seed(phone: String, make: (homeId: String, gatewayId: String) -> Device): Device {
        // The fake device cloud that the app's network calls reach; the tests read it back to
        // check what was saved remotely.
        val cloud = CloudSession.cloud.deviceCloud
        // The login comes first because addHome needs the user's id.
        val user = CloudSession.login(phone)
        // dataObject is the created home; its id is stored under SPUtil.HOME_ID next, for code
        // that reads the current home from there.
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "信息页的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        // The zigbee MAC is a 9-character prefix plus the 11-digit phone, 20 characters cut to 16,
        // so it keeps the phone's first 7 digits.
        val gw = cloud.addGateway(homeId, Gateway("gw-$phone", "网关", zigbeeMac = "00124B000$phone".take(16)))
        // make receives the real home and gateway ids, so the device it builds belongs to this
        // home and gateway.
        val device = make(homeId, gw.id)
        // The cloud and the dao each get their own top-level copy, so the returned device stays as
        // seeded when either store changes.
        cloud.addDevice(device.copy())
        io { GatewayRepo.INSTANCE.saveGateway(gw.copy()); dao.insert(device.copy()) }
        return device
    }

    /** The info screen as the detail screen opens it: the device id in extra "device". */
    private fun open(device: Device): DeviceInfoActivity {
        // The extra carries only the device id; the activity loads the device itself.
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", device.id)
        // setup() takes the activity through create, start and resume, so the page is live when it
        // returns.
        val screen = Robolectric.buildActivity(DeviceInfoActivity::class.java, intent).setup().get()
        // The info fragment fills in asynchronously, so the test polls until the name row exists
        // before using the page.
        waitFor("the info page") { screen.findViewById<SimpleItemView>(R.id.item_device_name) != null }
        return screen
    }

    /**
     * The info content is a fragment in fl_device_info; the !! fails the test at once if it is not
     * attached.
     */
    private fun DeviceInfoActivity.page() = supportFragmentManager.findFragmentById(R.id.fl_device_info)!!

    /** Confirms the dialog the page shows under [tag]. */
    private fun DeviceInfoActivity.confirm(tag: String, before: (View) -> Unit = {}) {
        // These dialogs are shown from the info fragment's child fragment manager, not the
        // activity's, and the wait lasts until the dialog's view is created.
        waitFor("dialog $tag") { page().childFragmentManager.findFragmentByTag(tag)?.view != null }
        val dialog = page().childFragmentManager.findFragmentByTag(tag) as DialogFragment
        // before runs on the dialog's view ahead of the confirm tap, for example to type a name or
        // turn a wheel.
        before(dialog.requireView())
        // tv_positive is the confirm button from the common module's dialog layout.
        tap(dialog.requireView().findViewById(pers.dpal.common.R.id.tv_positive))
    }

    @Test
    fun renamesTheDevice() {
        val cloud = CloudSession.cloud.deviceCloud
        // seed returns the device as built here, so plug.id is the id the screen and both stores
        // use.
        val plug = seed("13800000121") { homeId, gatewayId ->
            Device("info-plug", "插座", "0FAA", "02", "02", zigbeeMac = "00124B0000120101", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/plug.png")
        }
        val screen = open(plug)
        val nameRow = screen.findViewById<SimpleItemView>(R.id.item_device_name)
        // This is a lambda, so every call reads the row's current text and waitFor sees the page
        // update.
        val nameText = { nameRow.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content).text.toString() }
        waitFor("the device's name") { nameText() == "插座" }

        // Tapping the name row opens the dialog tagged "name", which confirm fills and accepts.
        tap(nameRow)
        screen.confirm("name") { it.findViewById<EditText>(pers.dpal.common.R.id.et_dialog_content).setText("床头插座") }

        waitFor("the new name on the page") { nameText() == "床头插座" }
        // The rename has to reach both the cloud record and the local row, not just the page.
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
        // Open, close and delete travel each go through the same "trip" confirm dialog and report
        // success with a toast.
        for ((row, what) in listOf(R.id.si_setting_open to "open", R.id.si_setting_close to "close", R.id.si_setting_delete to "delete")) {
            // isShown waits until the row is actually visible, not merely inflated.
            waitFor("the $what travel row") { screen.findViewById<View>(row)?.isShown == true }
            tap(screen.findViewById(row))
            screen.confirm("trip")
            waitFor("the $what travel sent") { ShadowToast.getTextOfLatestToast() == "发送成功！" }
            // Resetting the toast keeps the next iteration from passing on this iteration's
            // "发送成功！".
            ShadowToast.reset()
        }
        tap(screen.findViewById(R.id.item_reverse))
        // Reversing uses its own dialog, tagged "oneKey".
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
        // The row id is used as it stands in the layout.
        waitFor("the push row") { screen.findViewById<View>(R.id.item_putsh_set) != null }
        tap(screen.findViewById(R.id.item_putsh_set))
        // the third option: 撤防推送
        screen.confirm("push") { it.findViewById<WheelView>(pers.dpal.common.R.id.wv_options).currentItem = 2 }
        // Wheel index 2 is expected to save pushType 3, changed from the seeded 1.
        waitFor("the push mode saved") { cloud.device(sensor.id)!!.pushType == 3 }
        // The local row is checked on its own wait, since it may update after the cloud does.
        waitFor("the local copy") { io { dao.getDeviceNotFlow(sensor.id).pushType } == 3 }
    }

    @Test
    fun deletesTheDevice() {
        val cloud = CloudSession.cloud.deviceCloud
        val lamp = seed("13800000124") { homeId, gatewayId ->
            Device("info-lamp", "台灯", "0FAA", "02", "02", zigbeeMac = "00124B0000120401", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/lamp.png", roomId = "room-124",
                actions = """{"position":"32"}""")
        }
        // the room's grid on the index tab: the lamp and the add tile
        val grid = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().apply {
            supportFragmentManager.beginTransaction().add(android.R.id.content, NewRoomDeviceListFragment.newInstance("room-124", "书房")).commitNow()
        }.findViewById<RecyclerView>(R.id.rv_room_device)
        // Two items means the grid has loaded the lamp before the deletion.
        waitFor("the lamp's card") { grid.adapter?.itemCount == 2 }
        val screen = open(lamp)
        tap(screen.findViewById(R.id.tv_delete))
        // The delete dialog sits on the activity's fragment manager, not the page's child manager,
        // so confirm cannot be used here.
        waitFor("the delete dialog") { screen.supportFragmentManager.findFragmentByTag("delete_device")?.view != null }
        tap((screen.supportFragmentManager.findFragmentByTag("delete_device") as DialogFragment).requireView()
            .findViewById(pers.dpal.common.R.id.tv_positive))
        // The screen finishes itself once the delete has gone through.
        waitFor("the screen closed") { screen.isFinishing }
        assertEquals(null, cloud.device(lamp.id))
        assertEquals(null, io { dao.getDeviceNotFlow(lamp.id) })
        // The count drops to 1, the add tile alone, in the grid that was already open.
        waitFor("the card gone from the room's grid") { grid.adapter?.itemCount == 1 }
    }

    @Test
    fun movesTheDeviceToAnotherRoomAndBothCountsFollow() {
        val cloud = CloudSession.cloud.deviceCloud
        // Filled inside make, because the rooms need the home id that seed creates.
        var rooms = listOf<com.torbenix.service_home.db.entity.Room>()
        val lamp = seed("13800000126") { homeId, gatewayId ->
            rooms = listOf("客厅", "卧室").map { io { RoomRepo.INSTANCE.addRoom(homeId, it, "room_01") }.dataObject!! }
            Device("info-move", "吊灯", "0FAA", "02", "02", zigbeeMac = "00124B0000120601", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/lamp.png", roomId = rooms[0].id, roomName = rooms[0].name)
        }
        // the index tab's room cards, each with its device count
        val index = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Each call replaces the fragment with a new IndexRoomListFragment, so the counts come
        // from a fresh load of both stores' state.
        fun countsShown(): List<String> {
            index.supportFragmentManager.beginTransaction().replace(android.R.id.content, IndexRoomListFragment.newInstance()).commitNow()
            val cards = index.findViewById<RecyclerView>(R.id.rv_index_room)
            // The wait is for three cards; only the first two are read.
            waitFor("the room cards") { cards.adapter!!.itemCount == 3 }
            // A lambda, so each poll reads the cards' current text.
            val counts = { (0..1).map { cards.row(it).findViewById<TextView>(R.id.tv_room_device_num).text.toString() } }
            waitFor("the counts") { counts().all { it.endsWith("个设备") } }
            return counts()
        }
        // Before the move, the first room holds the lamp and the second is empty.
        assertEquals(listOf("1个设备", "0个设备"), countsShown())

        val screen = open(lamp)
        tap(screen.findViewById(R.id.item_device_room))
        // The room picker is started for a result; its class is taken from the recorded intent's
        // component.
        val started = shadowOf(screen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_room)
        waitFor("the home's rooms") { list.adapter!!.itemCount == 2 }
        // Row 1 is the second room, so the lamp moves from rooms[0] to rooms[1].
        tap(list.row(1))
        // The picker's result code and intent are handed back to the info screen as if the picker
        // had returned.
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // The move counts only once both the cloud record and the local row carry the new room id.
        waitFor("the move saved") { cloud.device(lamp.id)!!.roomId == rooms[1].id && io { dao.getDeviceNotFlow(lamp.id).roomId } == rooms[1].id }
        waitFor("the room on the page") { screen.findViewById<SimpleItemView>(R.id.item_device_room)
            .findViewById<TextView>(pers.dpal.common.R.id.tv_item_content).text == "卧室" }
        // After the move the counts swap, so both room cards follow the device.
        assertEquals(listOf("0个设备", "1个设备"), countsShown())
    }

    @Test
    fun changesTheDeviceImage() {
        val cloud = CloudSession.cloud.deviceCloud
        val lamp = seed("13800000127") { homeId, gatewayId ->
            Device("info-img", "筒灯", "0FAA", "02", "02", zigbeeMac = "00124B0000120701", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/lamp.png")
        }
        val screen = open(lamp)
        tap(screen.findViewById(R.id.item_device_image))
        val started = shadowOf(screen).nextStartedActivityForResult
        // The catalogue screen opened for a result serves as the image picker.
        val picker = Robolectric.buildActivity(SelectDeviceActivity::class.java, started.intent).setup().get()
        // the catalogue's second kind (照明), its first product (双色温灯)
        val series = picker.findViewById<RecyclerView>(R.id.rv_device_series)
        // At least two kinds must load, since the tap below uses the second row.
        waitFor("the catalogue") { (series.adapter?.itemCount ?: 0) > 1 }
        // Each catalogue row holds its own RecyclerView of products; row 0 of it is the product
        // picked.
        tap(series.row(1).findViewById<RecyclerView>(R.id.rv_add_devices).row(0))
        shadowOf(screen).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val img = "https://img.example/product/0FAA0D02.png"
        // The chosen product's image must reach the cloud record, then the local row below.
        waitFor("the new image saved") { cloud.device(lamp.id)!!.imgUrl == img }
        waitFor("the local copy") { io { dao.getDeviceNotFlow(lamp.id).imgUrl } == img }
    }

    @Test
    fun bindsASceneToABedAction() {
        val cloud = CloudSession.cloud
        // A WiFi bed has no gateway, so the gateway id passed to make is ignored.
        val bed = seed("13800000128") { homeId, _ ->
            Device("info-bed", "智能床垫", od = "smartBed", wifiMac = "A0B1C2D3E4F5", homeId = homeId, type = 2)
        }
        // The scene belongs to the bed's home, so the scene picker can list it.
        val scene = Scene("bed-scene", bed.homeId, name = "观影")
        cloud.sceneCloud.scenes += scene.copy()
        // The scene goes into both the cloud and the local scene database, like the device in
        // seed.
        io { SceneDatabase.getInstance(RuntimeEnvironment.getApplication()).sceneDao().insertScene(scene) }

        val screen = open(bed)
        // "点击配置场景" is the row's text while no scene is bound.
        waitFor("the bed's scene row") { screen.findViewById<SimpleItemView>(R.id.item_bed_scene)
            ?.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content)?.text == "点击配置场景" }
        tap(screen.findViewById(R.id.item_bed_scene))
        // The bed's action screen is built from the intent the info screen started for a result.
        val bedScreen = Robolectric.buildActivity(SmartBedOrSceneActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent).setup().get()
        val actions = bedScreen.findViewById<RecyclerView>(R.id.sw_recycle)
        // 舒展模式: the swipe list wraps each row, its click sits on the row's own layout
        tap(actions.row(1).findViewById<View>(R.id.tv_device_function).parent.parent as View)
        // Tapping the action row starts the scene picker for a result from the bed screen.
        val started = shadowOf(bedScreen).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectTimeSceneActivity::class.java, started.intent).setup().get()
        val scenes = picker.findViewById<RecyclerView>(R.id.rv_scenes)
        // The home's one scene is the only row.
        waitFor("the home's scenes") { scenes.adapter!!.itemCount == 1 }
        tap(scenes.row(0))
        // tv_sure confirms the choice; the test requires RESULT_OK before passing the result back.
        picker.tap(R.id.tv_sure)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker's result goes to the bed screen, the activity that started it.
        shadowOf(bedScreen).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        // The binding is stored in the cloud's bed relations under the bed's id.
        waitFor("the binding saved") { cloud.deviceCloud.bedRelations.any { it.wifiDeviceId == bed.id } }
        val relation = cloud.deviceCloud.bedRelations.single { it.wifiDeviceId == bed.id }
        // The tapped action saves as function "stretch" with the chosen scene's id.
        assertEquals("stretch" to "bed-scene", relation.function to relation.scene?.id)
        // The bed screen shows the bound scene's name on the same action row.
        waitFor("the bound scene shown") { actions.row(1).findViewById<TextView>(R.id.tv_device_scene).text == "观影" }
    }

    @Test
    fun setsTheCardPowerOnDelay() {
        // An in-process MQTT broker must run before the page connects, since the device's reply
        // arrives over MQTT.
        MqttBroker.start()
        val card = seed("13800000125") { homeId, gatewayId ->
            Device("info-card", "插卡取电", "0FAA", "81", "06", zigbeeMac = "00124B0000120501", gatewayId = gatewayId,
                homeId = homeId, imgUrl = "https://img.example/device/card.png", actions = "{\"cardState\":\"01\",\"laterTime\":\"10\"}")
        }
        // The gateway's zigbee MAC forms part of the topic the page listens on for this device.
        val gatewayMac = io { GatewayRepo.INSTANCE.fetchLocalGateway(card.gatewayId!!) }!!.zigbeeMac
        val screen = open(card)
        val delayText = { screen.findViewById<SimpleItemView>(R.id.item_device_delay_setting)
            ?.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content)?.text?.toString() }
        // With laterTime 10 the page is expected to show "25秒", 15 more than the stored value.
        waitFor("the stored delay") { delayText() == "25秒" }

        tap(screen.findViewById(R.id.item_device_delay_setting))
        waitFor("the delay dialog") { screen.page().childFragmentManager.findFragmentByTag("CardPowerOn")?.view != null }
        val dialog = screen.page().childFragmentManager.findFragmentByTag("CardPowerOn") as DialogFragment
        // Wheel index 100 is expected to save laterTime "100", as the last assertion checks.
        dialog.requireView().findViewById<WheelView>(pers.dpal.common.R.id.wv_time).currentItem = 100
        tap(dialog.requireView().findViewById(pers.dpal.common.R.id.tv_determine))

        // the device's reply: its parameter report on the gateway's topic for it (again until the page's
        // subscription, made in the background, is in place)
        val device = MqttClient(MqttBroker.url, "card-device", MemoryPersistence()).apply { connect() }
        val report = "{\"deviceMac\":\"${card.zigbeeMac}\",\"actions\":{\"cardState\":\"01\",\"laterTime\":\"100\"}}"
        waitFor("the new delay") {
            // The topic is the gateway MAC, the device MAC and "_param", joined by underscores.
            device.publish("${gatewayMac}_${card.zigbeeMac}_param", MqttMessage(report.toByteArray()))
            // Each poll publishes the report again; if the text is not "115秒" yet (100 plus 15),
            // it sleeps 500 ms, lets CloudSession idle and checks once more.
            delayText() == "115秒" || run { Thread.sleep(500); CloudSession.idle(); delayText() == "115秒" }
        }
        device.disconnect()
        // The local row's actions JSON is parsed with Gson to check that the reported delay was
        // stored.
        assertEquals("100", io { Gson().fromJson(dao.getDeviceNotFlow(card.id).actions, CardPowerOnAction::class.java).laterTime })
    }

    @Test
    fun addsTheLampToAGroupAndRemovesIt() {
        // LampHome sets up a home and gateway for a lamp; home.add seeds the device there and
        // returns it.
        val home = LampHome("13800000129", "00124B0000120900")
        val groups = CloudSession.cloud.groupCloud
        // A light group in the lamp's home, added to the cloud and to the local group table.
        val group = Group("info-group", System.currentTimeMillis(), home.homeId, "客厅灯组", "light")
        groups.groups += group.copy()
        io { SceneDatabase.getInstance(RuntimeEnvironment.getApplication()).groupDao().insertGroupScene(group) }
        val lamp = home.add(Device("info-mono", "单色温灯", "0FAA", "0D", "03", zigbeeMac = "00124B0000120901",
            imgUrl = "https://img.example/device/lamp.png"))
        val screen = open(lamp)
        // The row reads "已配置0组" while the lamp is in no group.
        waitFor("the lamp's groups") { screen.findViewById<SimpleItemView>(R.id.item_device_datails)
            ?.findViewById<TextView>(pers.dpal.common.R.id.tv_item_content)?.text == "已配置0组" }
        tap(screen.findViewById(R.id.item_device_datails))
        // The group screen is started without a result, so nextStartedActivity holds its intent.
        val info = Robolectric.buildActivity(InformationEquipmentActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        info.tap(R.id.tv_add)
        // Adding opens the dialog tagged "unBindingGateway", which lists the home's groups.
        val picker = info.dialog<DialogFragment>("unBindingGateway").requireView()
        tap(picker.findViewById<RecyclerView>(R.id.tv_recycle).row(0))
        tap(picker.findViewById(R.id.tv_positive))
        // the list follows the gateway's confirmation over MQTT
        val list = info.findViewById<RecyclerView>(R.id.rv_execute)
        waitFor("the lamp in the group") { list.adapter!!.itemCount == 1 }
        // The cloud group must then hold exactly the lamp.
        assertEquals(listOf(lamp.id), groups.group(group.id)!!.groupDeviceRelation.map { it.deviceId })

        tap(list.row(0).findViewById(R.id.tv_group_exit))
        // Leaving the group is confirmed in a dialog tagged "delete_device".
        tap(info.dialog<DialogFragment>("delete_device").requireView().findViewById(R.id.tv_positive))
        waitFor("the lamp out of the group") { list.adapter!!.itemCount == 0 }
        // After the exit the cloud group has no device left.
        assertEquals(0, groups.group(group.id)!!.groupDeviceRelation.size)
    }
}
