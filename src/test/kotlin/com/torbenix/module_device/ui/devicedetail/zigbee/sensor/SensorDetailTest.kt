/*
 * Covers three sensor kinds, each added to its own LampHome. A temperature/humidity sensor's page
 * follows cloud reports, and a presence sensor's title toggles with its alarm state. An alarm
 * sensor's range is set through DeviceInfoActivity. Reports go in through home.cloud.reportOf with
 * the same keys the stored actions use, and each wait in the range test guards a view or fragment
 * that appears asynchronously.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.sensor

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.temperaturehumidity.TemperatureHumidityFragment
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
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
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.sensor"])
class SensorDetailTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /** Temperature/humidity sensor (0FB40102): the readings it reports show on its page. */
    @Test
    fun temperatureHumiditySensorShowsItsReadings() {
        val home = LampHome("13800000821", "00124B0000820001")
        val sensor = home.add(Device("th1", "温湿度", "0FB4", "01", "02", zigbeeMac = "00124B0000820002",
            actions = """{"temp":"21.0","humidity":"40.0","dianya":"3.0"}"""))
        val page = DetailScreen.open(sensor).page<TemperatureHumidityFragment>()
        fun text(id: Int) = page.findViewById<TextView>(id).text.toString()
        // Checked at once, unlike the report below, because the stored "21.0" must already show
        // when the page is returned.
        assertEquals("21.0", text(R.id.tv_wendu))

        home.cloud.reportOf("th1", mapOf("temp" to "23.5", "humidity" to "48", "dianya" to "3.0"))
        waitFor("the reported readings") { text(R.id.tv_wendu) == "23.5" }
        // The report sends "48", and the page is expected to show it as "48.0".
        assertEquals("48.0", text(R.id.tv_shidu))
    }

    /** Human-infrared sensor (0FBE0402): someone passing turns its page to "有人", then back to "正常". */
    @Test
    fun humanInfraredSensorShowsPresence() {
        val home = LampHome("13800000822", "00124B0000820011")
        val sensor = home.add(Device("pir1", "人体感应", "0FBE", "04", "02", zigbeeMac = "00124B0000820012",
            actions = """{"alarmState":"00","dianya":"3.0"}"""))
        val title = DetailScreen.open(sensor).page<SensorFragment>().findViewById<TextView>(R.id.tv_title)
        // Waits for the idle text first, so the later change to "有人" can only have come from the
        // report.
        waitFor("the idle state") { title.text == "正常" }

        home.cloud.reportOf("pir1", mapOf("alarmState" to "01", "dianya" to "3.0"))
        waitFor("someone there") { title.text == "有人" }
        home.cloud.reportOf("pir1", mapOf("alarmState" to "00", "dianya" to "3.0"))
        waitFor("nobody") { title.text == "正常" }
    }

    /** Temperature/humidity alarm sensor (0FBEA002): the range set on its info page goes to it through its gateway. */
    @Test
    fun temperatureAlarmRangeIsSentToTheSensor() {
        val home = LampHome("13800000823", "00124B0000820021")
        val sensor = home.add(Device("th2", "温湿度报警", "0FBE", "A0", "02", zigbeeMac = "00124B0000820022",
            actions = """{"tempAlarmTop":"0003","tempAlarmGorge":"0001","humidityAlarmTop":"0008","humidityAlarmGorge":"0002"}"""))
        // as the detail screen's settings icon opens it: the device id in extra "device"
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity::class.java).putExtra("device", sensor.id)
        val screen = Robolectric.buildActivity(DeviceInfoActivity::class.java, intent).setup().get()
        // Waits until the range row is shown, so the tap lands on a visible row.
        waitFor("the range row") { screen.findViewById<View>(R.id.item_temp_range)?.isShown == true }
        tap(screen.findViewById(R.id.item_temp_range))
        // The info screen's content is a fragment in fl_device_info. The range dialog is looked up
        // in that fragment's child manager under the tag "humidity", even though it is opened from
        // the temperature row.
        val page = screen.supportFragmentManager.findFragmentById(R.id.fl_device_info)!!
        waitFor("the range dialog") { page.childFragmentManager.findFragmentByTag("humidity")?.view != null }
        val dialog = page.childFragmentManager.findFragmentByTag("humidity")!!.requireView()
        // Enters 12 as the upper value and 30.5 as the lower one; after confirming, the test
        // expects the stored tempAlarmTop to become "0503".
        dialog.findViewById<EditText>(R.id.edit_up).setText("12")
        dialog.findViewById<EditText>(R.id.edit_down).setText("30.5")
        tap(dialog.findViewById(R.id.tv_determine))
        // Matches any frame whose first token is "00124B0000820021", the MAC given to LampHome, so
        // it checks that a frame went out without fixing its contents.
        waitFor("the range command") { home.cloud.frames.any { it.startsWith("00124B0000820021 ") } }
        waitFor("the range stored") { home.local("th2").actions!!.contains("\"tempAlarmTop\":\"0503\"") }
    }
}
