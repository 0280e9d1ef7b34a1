/*
 * Takes one user through home management with several activities alive at once. The user adds two
 * homes through the list's add dialog. One of them is renamed and given a region in
 * HomeDetailActivity. ChangeHomeActivity switches the current home to the other one. Finally the
 * renamed home is deleted from the detail screen. Each step is checked against the test cloud. The
 * deletion is also checked in the local home database and in the still-open management list.
 */
package com.torbenix.module_home.ui.homemanage

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_home.R
import com.torbenix.module_home.ui.changehome.ChangeHomeActivity
import com.torbenix.module_home.ui.homedetail.HomeDetailActivity
import com.torbenix.service_home.db.HomeDatabase
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.dialog
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import com.torbenix.testing.CloudSession.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.AppHelper
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.dialog.cityPickerviewDialog
import pers.dpal.common.util.SPUtil

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class HomeManageActivityTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    /**
     * Taps the bar's right icon, fills the "add_home" edit dialog and confirms it. It returns only
     * once the list's adapter holds a home with that name.
     */
    private fun addHome(manage: HomeManageActivity, name: String) {
        manage.tap(pers.dpal.common.R.id.iv_bar_right)
        val dialog = manage.dialog<SimpleEditDialog>("add_home")
        dialog.requireView().findViewById<EditText>(pers.dpal.common.R.id.et_dialog_content).setText(name)
        tap(dialog.requireView().findViewById(pers.dpal.common.R.id.tv_positive))
        waitFor("home $name in the list") { manage.ownRVAdapter.items.any { it.name == name } }
    }

    @Test
    fun addRenameSetRegionDeleteAndSwitchHomes() {
        val cloud = CloudSession.cloud
        val user = CloudSession.login("13800000011")
        val manage = Robolectric.buildActivity(HomeManageActivity::class.java).setup().get()
        addHome(manage, "湖边的家")
        addHome(manage, "城里的家")
        // The id is taken from the list, so the lookup depends on the two names differing.
        val homeId = manage.ownRVAdapter.items.first { it.name == "湖边的家" }.id
        assertEquals(user.id, cloud.homes.first { it.id == homeId }.ownerId)

        // The Intent has no component; buildActivity sets it to HomeDetailActivity.
        val detail = Robolectric.buildActivity(HomeDetailActivity::class.java, Intent().putExtra("home_id", homeId)).setup().get()
        detail.tap(R.id.item_home_name)
        val rename = detail.dialog<SimpleEditDialog>("modify_home")
        rename.requireView().findViewById<EditText>(pers.dpal.common.R.id.et_dialog_content).setText("湖畔别墅")
        tap(rename.requireView().findViewById(pers.dpal.common.R.id.tv_positive))
        waitFor("the new name") { cloud.homes.first { it.id == homeId }.name == "湖畔别墅" }

        detail.tap(R.id.item_room_location)
        val picker = detail.dialog<cityPickerviewDialog>("city")
        val list = picker.requireView().findViewById<RecyclerView>(pers.dpal.common.R.id.rv_recycle)
        // The first row is tapped three times in the picker. The wait then expects the saved
        // location to have three parts joined by "-".
        repeat(3) { tap(list.row(0)) }
        waitFor("the region") { cloud.homes.first { it.id == homeId }.location?.split("-")?.size == 3 }
        // the saved home is shown: its name and its region
        fun content(item: Int) = detail.findViewById<android.view.View>(item).findViewById<TextView>(pers.dpal.common.R.id.tv_item_content).text.toString()
        // The detail row shows the location with the dashes removed; for example, "A-B-C" is shown
        // as "ABC".
        val region = cloud.homes.first { it.id == homeId }.location!!.replace("-", "")
        waitFor("the saved region shown") { content(R.id.item_room_location) == region }
        assertEquals("湖畔别墅", content(R.id.item_home_name))

        // Switch to the other home.
        val change = Robolectric.buildActivity(ChangeHomeActivity::class.java).setup().get()
        val rows = change.findViewById<RecyclerView>(R.id.rv_home)
        // Waits for three rows. The target row is then looked up by home name, and rows whose home
        // is null never match.
        waitFor("the homes to switch between") { rows.adapter!!.itemCount == 3 }
        val other = change.rvAdapter.items.indexOfFirst { it.home?.name == "城里的家" }
        tap(rows.row(other))
        // Checked without a wait: the tap has already stored the chosen home id and set RESULT_OK.
        assertEquals(change.rvAdapter.items[other].home!!.id, SPUtil.getString(SPUtil.HOME_ID))
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)

        detail.tap(R.id.tv_delete)
        tap(detail.dialog<CommonDialog>("delete").requireView().findViewById(pers.dpal.common.R.id.tv_positive))
        // The detail screen finishes only after the deletion completes.
        waitFor("the deletion") { detail.isFinishing }
        assertEquals(listOf("城里的家"), cloud.homes.filter { it.ownerId == user.id }.map { it.name })
        // The local row is read on the IO dispatcher and must be gone.
        assertNull(runBlocking(Dispatchers.IO) { HomeDatabase.getInstance(AppHelper.getContext()).homeDao().getHomeNoFlow(homeId) })
        // The management list opened at the start must drop the deleted home without being
        // rebuilt.
        waitFor("the list without it") { manage.ownRVAdapter.items.map { it.name } == listOf("城里的家") }
    }
}
