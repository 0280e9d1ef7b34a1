/*
 * Checks the route a scene panel button uses to pick a scene: ARouter's SCENE_SELECT path,
 * carrying the bound scene id and started for a result from a bare FragmentActivity. The test
 * takes the started intent from the activity's Robolectric shadow and launches SelectSceneActivity
 * with it. It then waits for the home's two scenes and taps the second row. Last, it checks the
 * result code and the Scene parcelled back under SCENE_SELECT.
 */
package com.torbenix.module_scene.ui.selectscene

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_scene.R
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Scene
import com.torbenix.testing.CloudSession.row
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.arouter.SCENE_SELECT
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.ui.selectscene"])
class SelectSceneActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun aScenePanelButtonPicksOneOfTheHomesScenes() {
        // Both inserted scenes belong to h-select, the home id written here, and the wait below
        // expects exactly those two.
        SPUtil.putString(SPUtil.HOME_ID, "h-select")
        runBlocking(Dispatchers.IO) {
            SceneDatabase.getInstance(RuntimeEnvironment.getApplication()).sceneDao()
                .insertScene(Scene("sel1", "h-select", name = "回家", sort = 1), Scene("sel2", "h-select", name = "离家", sort = 2))
        }
        // as the scene panel opens it, with the scene bound now
        val panel = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Passing request code 7 starts the activity for a result, which is why
        // nextStartedActivityForResult returns it.
        ARouter.getInstance().build(SCENE_SELECT).withString(SCENE_SELECT, "sel1").navigation(panel, 7)
        val started = shadowOf(panel).nextStartedActivityForResult
        assertEquals(SelectSceneActivity::class.java.name, started.intent.component?.className)

        val picker = Robolectric.buildActivity(SelectSceneActivity::class.java, started.intent).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.rv_scene)
        waitFor("the home's scenes") { list.adapter!!.itemCount == 2 }
        // Row 1 must be 离家, not the preset sel1, so the result shows that the tapped scene is
        // returned rather than the one passed in.
        tap(list.row(1))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals("离家", shadowOf(picker).resultIntent.getParcelableExtra<Scene>(SCENE_SELECT)!!.name)
    }
}
