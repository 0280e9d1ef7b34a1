package com.torbenix.testing

import android.content.Intent
import android.os.Environment
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.host.cloud.CameraCloud
import com.torbenix.host.cloud.cameraCloud
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.repo.OblatixRepo
import com.torbenix.module_oblatix.ui.cameralist.CameraListActivity
import com.torbenix.module_oblatix.ui.cameralist.CameraListAdapter
import com.torbenix.testing.LampHome.Companion.io
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import pers.dpal.common.util.SPUtil

/** A logged-in home whose EZVIZ child account holds two cameras, with the app's camera settings on the stand-ins. */
class CameraHome(phone: String) {
    val cameras: CameraCloud = CloudSession.cloud.cameraCloud
    val homeId: String
    val account: CameraCloud.Account

    init {
        val user = CloudSession.login(phone)
        homeId = io { HomeRepo.INSTANCE.addHome(user.id, "摄像头的家", "home_01") }.dataObject.id
        SPUtil.putString(SPUtil.HOME_ID, homeId)
        SPUtil.putString(OblatixRepo.EZVIZ_URL, cameras.url)
        SPUtil.putString(OblatixRepo.EZVIZ_APP_KEY, "stand-in-app-key")
        account = cameras.addAccount(homeId)
        cameras.addCamera(account, "C$phone-1", "客厅")
        cameras.addCamera(account, "C$phone-2", "门口")
        // the phone's storage, which the snapshot and recording check first
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
    }

    /** Opens the home's camera list, as the home tab's camera icon does, and waits for the cameras' snapshots. */
    fun openList(): CameraListActivity {
        val list = Robolectric.buildActivity(CameraListActivity::class.java, Intent().putExtra("homeId", homeId)).setup().get()
        CloudSession.waitFor("the cameras with snapshots") { shown(list).count { !it.picUrl.isNullOrEmpty() } == 2 }
        return list
    }

    fun shown(list: CameraListActivity): List<OblatixCamera> =
        (list.findViewById<RecyclerView>(R.id.rv_camera).adapter as CameraListAdapter).snapshot().items
}
