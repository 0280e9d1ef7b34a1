/*
 * Creates a lamp group through GroupAddActivity and renames it through GroupEditActivity, checking
 * both the in-process group cloud and the local group table. The name helper taps a row, finds the
 * SimpleEditDialog tagged set_name, types the text and confirms it. Each screen is then saved with
 * its bar's right button, and the test waits until the activity is finishing before reading the
 * results. The edit screen is started with the group read back from the group table, so the rename
 * starts from what the create step stored.
 */
package com.torbenix.module_scene.ui.group

import android.content.Intent
import android.widget.EditText
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.group.groupdetail.GroupAddActivity
import com.torbenix.module_scene.ui.group.groupedit.GroupEditActivity
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import com.torbenix.testing.LampHome.Companion.io
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_scene.ui.group"])
class GroupAddEditTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * The activity must be a FragmentActivity, or the cast fails, and tapping row must show a
     * dialog under the tag set_name.
     */
    private fun name(activity: android.app.Activity, row: Int, text: String) {
        activity.tap(row)
        val edit = (activity as androidx.fragment.app.FragmentActivity).dialog<SimpleEditDialog>("set_name")
        edit.requireView().findViewById<EditText>(pers.dpal.common.R.id.et_dialog_content).setText(text)
        tap(edit.requireView().findViewById(pers.dpal.common.R.id.tv_positive))
    }

    @Test
    fun createAndRenameGroup() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000081")
        // A new home is created for the logged-in user and set as the current home through
        // SPUtil.HOME_ID, so the new group can be picked out by its homeId below.
        val homeId = io { HomeRepo.INSTANCE.addHome(user.id, "群组的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)

        val add = Robolectric.buildActivity(GroupAddActivity::class.java).setup().get()
        name(add, R.id.item_groupadd_name, "客厅灯组")
        add.tap(pers.dpal.common.R.id.tv_bar_right)
        waitFor("the new group") { add.isFinishing }
        // single fails the test if the cloud holds no group, or more than one, for this home.
        val made = cloud.groupCloud.groups.single { it.homeId == homeId }
        assertEquals("客厅灯组" to "light", made.name to made.type)

        val dao = SceneDatabase.getInstance(RuntimeEnvironment.getApplication()).groupDao()
        val stored = io { dao.getlocalGroupNoFlow(made.id) }
        // The stored group is passed under the groupAction extra, so the edit screen opens on the
        // group as saved locally.
        val edit = Robolectric.buildActivity(GroupEditActivity::class.java, Intent().putExtra("groupAction", stored)).setup().get()
        name(edit, R.id.item_groupupdate_name, "主卧灯组")
        edit.tap(pers.dpal.common.R.id.tv_bar_right)
        waitFor("the rename") { edit.isFinishing }
        // the new name goes out as the name (§4: it went into meshId while the old one was sent)
        assertEquals("主卧灯组", cloud.groupCloud.group(made.id)!!.name)
        // The rename must reach both the cloud's copy and the row read by id from the group table.
        assertEquals("主卧灯组", io { dao.getlocalGroupNoFlow(made.id) }.name)
    }
}
