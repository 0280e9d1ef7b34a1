package com.torbenix.module_device.ui.deviceinfo.sensorinfo

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages): the repo singletons keep the cloud address they were first built with.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.deviceinfo.sensorinfo"])
class SensorInfoFragmentTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Human-infrared sensor (0FBE0402): the mode and hold time picked on its info page go to it; its confirmation shows them. */
    @Test
    fun humanInfraredModeIsSentToTheSensor() {
        val home = LampHome("13811001101", "00124B0011010001")
        val sensor = home.add(Device("pir3", "人体感应", "0FBE", "04", "02", zigbeeMac = "00124B0011010002",
            actions = """{"alarmState":"00","dianya":"3.0"}"""))
        // as the detail screen's settings icon opens it: the device id in extra "device"
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", sensor.id)
        val screen = Robolectric.buildActivity(DeviceInfoActivity::class.java, intent).setup().get()
        waitFor("the interval row") { screen.findViewById<View>(R.id.item_trigger_time)?.isShown == true }
        val interval = screen.findViewById<View>(R.id.item_trigger_time)
        tap(interval)
        val page = screen.supportFragmentManager.findFragmentById(R.id.fl_device_info)!!
        waitFor("the mode dialog") { page.childFragmentManager.findFragmentByTag("humanInfrared")?.view != null }
        val dialog = page.childFragmentManager.findFragmentByTag("humanInfrared")!!.requireView()
        tap(dialog.findViewById<RecyclerView>(R.id.rv_recycle_mode).row(1)) // 存在模式: 30, 60 or 120 minutes
        tap(dialog.findViewById<RecyclerView>(R.id.rv_recycle_minute).row(1))
        tap(dialog.findViewById(R.id.tv_determine))

        waitFor("the sensor's confirmation") { home.local("pir3").property == """{"time":"60"}""" }
        assertEquals("""{"time":"60"}""", home.cloud.device("pir3")!!.property)
        assertEquals("60分钟", interval.findViewById<TextView>(R.id.tv_item_content).text.toString())
    }
}
