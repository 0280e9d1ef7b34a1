/*
 * Checks the SceneService and GroupService implementations reached through ARouter against rows
 * written straight into SceneDatabase. The current home is set to "h1", and the data also holds
 * rows of "h2" that must not appear. Scene lookups go by exact name or by id. Group lookups filter
 * by type and come back in a set order.
 */
package com.torbenix.module_scene.serviceimpl

import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.service_scene.service.GroupService
import com.torbenix.service_scene.service.SceneService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.serviceimpl"])
class SceneServiceImplTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun providersReadTheCurrentHomesScenesAndGroups() = runBlocking {
        // Makes "h1" the current home that both services filter by.
        SPUtil.putString(SPUtil.HOME_ID, "h1")
        val db = SceneDatabase.getInstance(RuntimeEnvironment.getApplication())
        // Room refuses the main thread, so the inserts run on the IO dispatcher.
        withContext(Dispatchers.IO) {
            // s2 has the same name as s1 but belongs to h2, so findScene must still return s1.
            db.sceneDao().insertScene(Scene("s1", "h1", name = "回家", code = 3), Scene("s2", "h2", name = "回家"),
                Scene("s3", "h1", name = "离家"))
            // Among the h1 lights, g2 (100) sorts before g1 (200). g4 has the smallest value, 50,
            // but belongs to h2 and is left out.
            db.groupDao().insertGroupScene(Group("g1", 200, "h1", "灯组B", "light", "01"),
                Group("g2", 100, "h1", "灯组A", "light", "02"), Group("g3", 150, "h1", "窗帘", "curtain", "03"),
                Group("g4", 50, "h2", "灯组C", "light", "04"))
        }
        val scenes = ARouter.getInstance().navigation(SceneService::class.java)
        val groups = ARouter.getInstance().navigation(GroupService::class.java)

        // by exact name, only in the current home
        assertEquals("s1", scenes.findScene("回家")?.id)
        // A partial name does not match.
        assertNull(scenes.findScene("回"))
        assertEquals("离家", scenes.fetchLocalScene("s3")?.name)
        assertNull(scenes.fetchLocalScene("s9"))
        // one type of the current home, oldest first
        assertEquals(listOf("g2", "g1"), groups.fetchLocalGroupScenesTypeNotFlow("light").map { it.id })
        assertEquals(listOf("g3"), groups.fetchLocalGroupScenesTypeNotFlow("curtain").map { it.id })
    }
}
