/*
 * Adds a home's two geofence entries (arriving and leaving) through GeofenceAddActivity, then
 * switches them off and deletes them through GeofencingRepo. The setup logs in on the fake cloud,
 * adds a home, makes it current, and stores a gateway and two scenes. Pickers are driven through
 * their option dialogs. Every result is read from the cloud's sceneCloud.geofences list, so each
 * step's effect is the server's record, not the screen.
 */
package com.torbenix.module_scene.ui.address.add

import android.content.Intent
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.R
import com.torbenix.module_scene.repo.GeofencingRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Geofencing
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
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

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.ui.address.add"])
class GeofenceAddActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Room refuses the main thread, so repository and DAO calls run on the IO dispatcher.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @Test
    fun addsEnablesAndDeletesTheHomesAddress() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000082")
        // The id of the newly added home becomes the current home on the next line.
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "围栏之家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        // The gateway is added on the cloud side, and a copy is saved locally on the next lines.
        val gw = cloud.deviceCloud.addGateway(homeId, Gateway("gw-fence", "网关", zigbeeMac = "00124B0000820001"))
        io {
            GatewayRepo.INSTANCE.saveGateway(gw.copy())
            SceneDatabase.getInstance(RuntimeEnvironment.getApplication()).sceneDao()
                .insertScene(Scene("s-home", homeId, name = "回家"), Scene("s-away", homeId, name = "离家"))
        }

        // the address card's two placeholders (arriving, leaving), as the address tab passes them
        val screen = Robolectric.buildActivity(GeofenceAddActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            GeofenceAddActivity::class.java).putExtra("GEOFENCING", arrayListOf(Geofencing("", type = "0"), Geofencing("", type = "1"))))
            .setup().get()
        // Taps a row, finds its options dialog by tag, and taps the option at the given index.
        fun pick(item: Int, tag: String, index: Int) {
            screen.tap(item)
            val options = screen.dialog<layout.SelectOptionsDialog>(tag).requireView().findViewById<LinearLayout>(R.id.ll_options)
            tap(options.getChildAt(index))
        }
        // the screen loads them in the background before its pickers list them
        val loaded = GeofenceAddActivity::class.java.getDeclaredField("scenes").apply { isAccessible = true }
        waitFor("the home's scenes") { (loaded.get(screen) as List<*>).size == 2 }
        // The arriving entry takes the first scene and the leaving entry the second.
        pick(R.id.item_start_scene, "scene", 0)
        pick(R.id.item_end_scene, "scene", 1)
        // The third distance option ends up as 0.5 on both saved entries.
        pick(R.id.item_distance, "distance", 2)
        screen.tap(R.id.tv_save)
        val fences = cloud.sceneCloud.geofences
        // Saving writes one geofence for each of the two placeholders.
        waitFor("the saved address") { fences.size == 2 }
        val arriving = fences.single { it.type == "0" }
        assertEquals(listOf(0.5, 0.5), fences.map { it.distance })
        assertEquals("0", arriving.time)
        // Each scene is used by exactly one of the two entries.
        assertEquals(setOf("s-home", "s-away"), fences.map { it.sceneId }.toSet())

        // switched off, then deleted, through the repository the address tab uses
        val repo = GeofencingRepo.INSTANCE
        // Both entries are switched off in one call, and the cloud's copies must then show enable
        // false.
        assertEquals(true, io { repo.modifyGeofencingEnable(ArrayList(fences), false) }.success)
        assertEquals(listOf(false, false), cloud.sceneCloud.geofences.map { it.enable })
        // After deletion, the cloud holds no geofences.
        assertEquals(true, io { repo.deleteGeofencing(ArrayList(cloud.sceneCloud.geofences)) }.success)
        assertEquals(0, cloud.sceneCloud.geofences.size)
    }
}
