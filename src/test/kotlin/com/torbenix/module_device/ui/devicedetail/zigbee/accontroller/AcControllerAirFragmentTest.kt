package com.torbenix.module_device.ui.devicedetail.zigbee.accontroller

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.accontroller.air.AcControllerAirFragment
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.service_device.db.DeviceDatabase
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.deviceaction.NtelligentAirConditionerAction
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class AcControllerAirFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /** The three-in-one controller's air page (0FAC0502, _1): switch on, then +0.5 °C and cooling. */
    @Test
    fun airPageSwitchesOnRaisesTemperatureAndCools() {
        val cloud = CloudSession.cloud.deviceCloud
        val user = CloudSession.login("13800000751")
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "三合一的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        val gw = cloud.addGateway(homeId, Gateway("gw-t", "网关", zigbeeMac = "00124B0000750001"))
        val air = Device("air", "空调", "0FAC", "05", "02_1", zigbeeMac = "00124B0000750002", gatewayId = gw.id,
            homeId = homeId, actions = Gson().toJson(NtelligentAirConditionerAction(switchState = "02", temperature = "26")))
        cloud.addDevice(air.copy())
        val dao = DeviceDatabase.getInstance(RuntimeEnvironment.getApplication()).deviceDao()
        io { dao.insert(air) }
        fun action() = Gson().fromJson(io { dao.getDeviceNotFlow("air") }.actions, NtelligentAirConditionerAction::class.java)

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = AcControllerAirFragment.newInstance(air)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        fun view(id: Int) = page.requireView().findViewById<android.view.View>(id)
        waitFor("the reported state") { (view(R.id.tv_temperature) as TextView).text.toString() == "26" }

        CloudSession.tap(view(R.id.ll_switch_openorclose))
        waitFor("the on state") { action().switchState == "01" && page.viewModel.switch }
        CloudSession.tap(view(R.id.ll_plus))
        waitFor("26.5 °C") { action().temperature == "26.5" && (view(R.id.tv_temperature) as TextView).text.toString() == "26.5" }
        CloudSession.tap(view(R.id.ll_refrigeration))
        waitFor("cooling") { action().mode == "COLD" && (view(R.id.tv_mode) as TextView).text.toString() == "制冷" }
    }
}
