package com.torbenix.module_device.ui.devicedetail.zigbee.sensor

import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.temperaturehumidity.TemperatureHumidityFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.DetailScreen
import com.torbenix.testing.DetailScreen.page
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        assertEquals("21.0", text(R.id.tv_wendu))

        home.cloud.reportOf("th1", mapOf("temp" to "23.5", "humidity" to "48", "dianya" to "3.0"))
        waitFor("the reported readings") { text(R.id.tv_wendu) == "23.5" }
        assertEquals("48.0", text(R.id.tv_shidu))
    }

    /** Human-infrared sensor (0FBE0402): someone passing turns its page to "有人", then back to "正常". */
    @Test
    fun humanInfraredSensorShowsPresence() {
        val home = LampHome("13800000822", "00124B0000820011")
        val sensor = home.add(Device("pir1", "人体感应", "0FBE", "04", "02", zigbeeMac = "00124B0000820012",
            actions = """{"alarmState":"00","dianya":"3.0"}"""))
        val title = DetailScreen.open(sensor).page<SensorFragment>().findViewById<TextView>(R.id.tv_title)
        waitFor("the idle state") { title.text == "正常" }

        home.cloud.reportOf("pir1", mapOf("alarmState" to "01", "dianya" to "3.0"))
        waitFor("someone there") { title.text == "有人" }
        home.cloud.reportOf("pir1", mapOf("alarmState" to "00", "dianya" to "3.0"))
        waitFor("nobody") { title.text == "正常" }
    }
}
