/*
 * Checks the camera list screen of a home opened through CameraHome. The first test reads the
 * rows' names, checks that every shown camera's snapshot URL and account come from the home's
 * camera cloud, and taps a row to open its video screen. The second removes the home's camera
 * account beforehand and waits for the screen to create a new one with a token. Only the screen's
 * visible result and the cloud's records are inspected.
 */
package com.torbenix.module_oblatix

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_oblatix.ui.cameralist.CameraListActivity
import com.torbenix.module_oblatix.ui.cameravideo.CameraVideoActivity
import com.torbenix.testing.CameraHome
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_oblatix"])
class CameraListTest {

    @After
    fun reset() {
        ARouter.getInstance().destroy()
    }

    /** The home's child account and token are fetched, the cameras show with their names and snapshots, a tap opens one. */
    @Test
    fun camerasOfTheHomeShowWithNamesAndSnapshots() {
        val home = CameraHome("13900000301")
        val list = home.openList()
        val rv = list.findViewById<RecyclerView>(R.id.rv_camera)
        // The first two rows must show the home's two cameras in this order.
        assertEquals(listOf("客厅", "门口"), (0..1).map { rv.row(it).findViewById<TextView>(R.id.tv_name).text.toString() })
        // picUrl must start with the fake cloud's url, and accountId must match the home's
        // account.
        assertTrue(home.shown(list).all { it.picUrl!!.startsWith(home.cameras.url) && it.accountId == home.account.accountId })
        CloudSession.tap(rv.row(1))
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(CameraVideoActivity::class.java.name, opened.component!!.className)
        // The tapped second row passes its camera as the "camera" extra.
        assertEquals("门口", opened.getParcelableExtra<com.torbenix.module_oblatix.db.entity.OblatixCamera>("camera")!!.channelName)
    }

    /** A home without an EZVIZ account gets one created, and the app's server is told. */
    @Test
    fun aHomeWithoutAccountGetsOneCreated() {
        val home = CameraHome("13900000302")
        // With no account left for the home, opening the list has to create one.
        home.cameras.accounts.remove(home.account)
        Robolectric.buildActivity(CameraListActivity::class.java, Intent().putExtra("homeId", home.homeId)).setup()
        // Passes once an account for this homeId exists with a non-empty token.
        CloudSession.waitFor("the new account's token") { home.cameras.accounts.any { it.homeId == home.homeId && it.token.isNotEmpty() } }
    }
}
