/*
 * Opens TemperatureActivity for a lamp with two colour temperatures, stored through LampHome with
 * brightness and colour temperature both at 50. It waits for the title to show those values. It
 * then drags on the touch layer, first up and then right. Finally it waits for the lamp's local
 * actions and the title to hold 70 and 60. The drag lengths come from the light view's measured
 * size, so they depend on setup() having laid the screen out.
 */
package com.torbenix.module_device.ui.temperature

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

// A sandbox of its own (instrumentedPackages), as in DeviceRepoCloudTest: the repo and MQTT singletons keep their database.
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.temperature"])
class TemperatureActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Sends down, move and up events starting at (200, 200), with the move and up events shifted
     * by dx and dy, then idles the session so the resulting work runs before the next step.
     */
    private fun View.drag(dx: Float, dy: Float) {
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 200f, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200f + dx, 200f + dy, 0))
        dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200f + dx, 200f + dy, 0))
        CloudSession.idle()
    }

    @Test
    fun dragsSetBrightnessAndColourTemperature() {
        val home = LampHome("13800000065", "00124B0000650001")
        // The actions JSON gives the starting state that the first wait expects in the title.
        val lamp = home.add(Device("tl1", "双色温灯", "0FAA", "0D", "02", zigbeeMac = "00124B0000650002", switchState = "01",
            actions = """{"switchState":"01","setBrightness":"50","setColorTemperature":"50"}""", property = """{"duration":"2"}"""))
        // as DeviceDetailActivity opens it
        val screen = Robolectric.buildActivity(TemperatureActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TemperatureActivity::class.java).putExtra("device", lamp)).setup().get()
        val pattern = screen.findViewById<TextView>(R.id.tv_bar_pattern)
        waitFor("the lamp's state in the title") { pattern.text == "亮度50% 色温50%" }

        val light = screen.findViewById<View>(R.id.smartLightView)
        val touch = screen.findViewById<View>(R.id.touch_bg)
        // dx of 1 rather than 0 keeps the drag mostly vertical. A rise of a fifth of the view's
        // height is expected to raise brightness from 50 to 70.
        touch.drag(1f, -light.height * 0.2f) // up: brighter
        // A move of a tenth of the width is expected to raise colour temperature from 50 to 60. dy
        // of 1 keeps the drag mostly horizontal.
        touch.drag(light.width * 0.1f, 1f) // right: colder
        // Reads the lamp's local row again on each call and parses its actions JSON into
        // DoubleColorTempAction.
        fun action() = Gson().fromJson(home.local("tl1").actions, DoubleColorTempAction::class.java)
        // The stored state is checked before the title, and both values must match in the same
        // read.
        waitFor("the new state kept") { action().setBrightness == "70" && action().setColorTemperature == "60" }
        waitFor("the new state in the title") { pattern.text == "亮度70% 色温60%" }
    }
}
