/*
 * Drives an air-conditioning partner's brand and code matching across three screens. The partner
 * page first shows no brand. A tap opens the brand list, and a brand row opens the code screen.
 * That screen is then worked by touch and two dialog confirmations until it finishes. Each screen
 * is built from the intent the one before it started for result, so the steps must run in this
 * order. The result is checked in three places that share the device id: the cloud property JSON,
 * the local record, and the partner page's brand line.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.selectacbrand

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonParser
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.AirConditioningPartnerFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.row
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.selectacbrand"])
class NewSelectACCodeActivityTest {

    /**
     * Destroys the ARouter instance after each test, so router state set up here does not carry
     * into the next test.
     */
    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Sends a single touch event of the given action at (1, 1), so a press and its release can be
     * sent as separate calls with other steps between them.
     */
    private fun View.touch(action: Int) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))

    /** 您未设置品牌 → 美的 → the code the AC answered, confirmed twice: the brand and that code are kept and shown. */
    @Test
    fun brandAndCodeAreSavedAndShown() {
        val home = LampHome("13800000501", "00124B0000501000")
        val partner = home.add(Device("acp-brand", "空调伴侣", "0FAC", "05", "03", zigbeeMac = "00124B0000501001",
            actions = """{"switchState":"02","mode":"03","temperature":"26","windSpeed":"02"}"""))
        val detail = DetailScreen.open(partner)
        val page = detail.page<AirConditioningPartnerFragment>()
        val brandText = { page.findViewById<TextView>(R.id.tv_wenshidu).text.toString() }
        // Waits for the not-set text before a brand is chosen, so the last check shows the line
        // changed rather than reading a page that had not yet loaded.
        waitFor("no brand yet") { brandText() == "您未设置品牌" }

        tap(page.findViewById(R.id.cl_code_matching_bg))
        // The brand screen is built from the intent the detail activity started for result, so it
        // receives exactly the extras the partner page sent.
        val brands = Robolectric.buildActivity(NewSelectAcBrandActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        tap(brands.findViewById<RecyclerView>(R.id.rv_ac_brands).row(1)) // 美的: codes 4,5
        // The code screen is built the same way from the brand screen's intent. Its first code
        // must be 4, as the saved acCode check below requires.
        val codes = Robolectric.buildActivity(NewSelectACCodeActivity::class.java, shadowOf(brands).nextStartedActivityForResult.intent).setup().get()

        // held until the AC answers the first code, 4, and let go: that code is the one kept
        val compare = codes.findViewById<View>(R.id.iv_compare_code)
        compare.touch(MotionEvent.ACTION_DOWN)
        // The up event is sent only after the cloud copy reads switchState "01", so the release
        // comes after the AC has answered code 4.
        waitFor("the AC switched on by the first code") { home.cloud.device(partner.id)!!.switchState == "01" }
        compare.touch(MotionEvent.ACTION_UP)
        // Confirms the dialog tagged "ac_code" that follows the first trial.
        tap(codes.dialog<DialogFragment>("ac_code").requireView().findViewById(R.id.tv_positive))
        // then the temperature test, answered too
        tap(codes.findViewById(R.id.iv_add_temp))
        // The same dialog tag is confirmed a second time, for the temperature trial. Only after
        // this second confirmation is the screen expected to finish.
        tap(codes.dialog<DialogFragment>("ac_code").requireView().findViewById(R.id.tv_positive))
        waitFor("the code screen closed") { codes.isFinishing }

        // The cloud device stores property as a JSON string, so it is parsed before brand and
        // acCode are read.
        val property = JsonParser.parseString(home.cloud.device(partner.id)!!.property).asJsonObject
        // Brand and code are compared as one pair, so a failure reports both values together.
        assertEquals("美的空调" to 4, property.get("brand").asString to property.get("acCode").asInt)
        assertEquals("美的空调", JsonParser.parseString(home.local(partner.id).property).asJsonObject.get("brand").asString)
        // The brand line joins the brand with the code padded to four digits, so code 4 shows as
        // (0004).
        waitFor("the brand on the partner page") { brandText() == "美的空调(0004)" }
    }
}
