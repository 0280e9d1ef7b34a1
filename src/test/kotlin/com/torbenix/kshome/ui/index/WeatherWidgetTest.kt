/*
 * Checks the weather widget on the home tab and the forecast screen it opens. The expected live
 * values come from WeatherCloud for 上海市 and are compared with the temperature, humidity and
 * locality views once the humidity text is filled. A tap on the widget must start WeatherActivity,
 * which is then built from that intent and must show four forecast rows and today's temperature.
 */
package com.torbenix.kshome.ui.index

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.host.cloud.WeatherCloud
import com.torbenix.kshome.EJoyApplication
import com.torbenix.kshome.R
import com.torbenix.kshome.ui.weather.WeatherActivity
import com.torbenix.testing.CloudSession
import com.torbenix.testing.LampHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = EJoyApplication::class, instrumentedPackages = ["com.torbenix.kshome"])
class WeatherWidgetTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun theHomeTabShowsTemperatureAndHumidityAndATapOpensTheForecast() {
        CloudSession.cloud // before the app's clients are made: each reads base_url once
        CloudSession.login("13900000004")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Reads the same answer the cloud gives for the city, so the assertions follow whatever
        // WeatherCloud returns rather than fixed numbers.
        val live = WeatherCloud.weather("上海市")["live"] as Map<*, *>
        val index = LampHome.host(IndexFragment.newInstance())
        val view = index.requireView()
        // Waits on humidity only; temperature and locality are then asserted at once, so they must
        // already be filled when humidity is.
        CloudSession.waitFor("the weather") { view.findViewById<TextView>(R.id.tv_humidity).text.isNotEmpty() }
        assertEquals("${live["temperature"]}℃", view.findViewById<TextView>(R.id.tv_temperature).text.toString())
        assertEquals("${live["humidity"]}%", view.findViewById<TextView>(R.id.tv_humidity).text.toString())
        assertEquals("上海市", view.findViewById<TextView>(R.id.tv_temp_locality).text.toString())

        CloudSession.tap(view.findViewById<View>(R.id.ll_weather))
        // Collects every started intent, and single() requires exactly one of them to target
        // WeatherActivity.
        val started = generateSequence { shadowOf(index.requireActivity()).nextStartedActivity }.toList()
        val opened = started.single { it.component?.className == WeatherActivity::class.java.name }
        val weather = Robolectric.buildActivity(WeatherActivity::class.java, opened).setup().get()
        val days = weather.findViewById<RecyclerView>(R.id.rv_weather_recycle)
        // the live weather and the forecast are two searches, answered apart
        val now = { weather.findViewById<TextView>(R.id.tv_wendu).text.toString() }
        // Polls for both at once; the live temperature on this screen must then carry the same ℃
        // suffix as on the tab.
        CloudSession.waitFor("the forecast and today's weather") { days.adapter!!.itemCount == 4 && now().isNotEmpty() }
        assertEquals("${live["temperature"]}℃", now())
    }
}
