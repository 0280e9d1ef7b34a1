/*
 * Starts the app the way the launcher does and walks through a first start. WelcomeActivity shows
 * the agreement dialog; accepting it opens login and finishes the welcome screen. After a cloud
 * login and a new home, a second WelcomeActivity goes straight to MainActivity, which is then
 * built from that very intent. The test waits for the home's name on the index tab and clicks each
 * of the four bottom tabs, checking which fragment is visible in the main container. Finally it
 * presses back once to see the exit prompt.
 */
package com.torbenix.kshome

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.kshome.ui.index.IndexFragment
import com.torbenix.kshome.ui.main.MainActivity
import com.torbenix.kshome.ui.welcome.WelcomeActivity
import com.torbenix.module_device.ui.device.newdevice.NewDeviceFragment
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.ui.smart.SmartFragment
import com.torbenix.module_user.ui.login.LoginActivity
import com.torbenix.module_user.ui.mine.MineFragment
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.LampHome.Companion.io
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import pers.dpal.common.dialog.AgreementDialog

/** The app as Android starts it: EJoyApplication, then the launcher. */
@RunWith(RobolectricTestRunner::class)
@Config(application = EJoyApplication::class, instrumentedPackages = ["com.torbenix.kshome"])
class AppStartTest {

    // before any of the app's clients is made: each reads base_url once
    @Before
    fun pointAtTheCloud() {
        CloudSession.cloud
    }

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun agreementThenLoginThenTheMainScreenOnTheHomeTabWithFourTabs() {
        val first = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Clicking the dialog's positive button accepts the agreement, which should route to
        // login.
        first.dialog<AgreementDialog>("agreement").requireView().findViewById<View>(R.id.tv_positive).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        assertTrue(first.isFinishing)

        val user = CloudSession.login("13900000001")
        io { HomeRepo.INSTANCE.addHome(user.id, "阳光之家", "home_01") }
        // With a session and a home now present, this welcome screen is expected to skip login and
        // route to MainActivity.
        val second = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        val toMain = shadowOf(second).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        // Building MainActivity from toMain gives it the exact intent, extras included, that the
        // welcome screen sent.
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // single() fails the test unless exactly one IndexFragment was added on start.
        val index = main.supportFragmentManager.fragments.filterIsInstance<IndexFragment>().single()
        CloudSession.waitFor("the home's name") {
            index.requireView().findViewById<TextView>(R.id.tv_home).text.toString() == "阳光之家"
        }
        // The index tab comes last, so each tab is switched to from a different one and the loop
        // ends on the home tab.
        for ((tab, shown) in listOf(
            R.id.ll_nav_device to NewDeviceFragment::class.java, R.id.ll_nav_smart to SmartFragment::class.java,
            R.id.ll_nav_mine to MineFragment::class.java, R.id.ll_nav_index to IndexFragment::class.java
        )) {
            main.findViewById<View>(tab).performClick()
            CloudSession.idle()
            // Only fragments hosted in the main container that are currently visible count;
            // exactly one, of the expected class, must remain.
            val visible = main.supportFragmentManager.fragments.filter { it.id == R.id.fl_main_container && it.isVisible }
            assertEquals(listOf(shown), visible.map { it.javaClass })
        }
        // a device's clock is far past the two seconds the screen compares with; Robolectric's starts near zero
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // One back press must show the exit prompt rather than close the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
    }
}
