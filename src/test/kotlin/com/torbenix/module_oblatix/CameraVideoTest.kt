/*
 * Opens the first camera's live view from the home's list and drives its controls one after
 * another: play, quality, snapshot, then record start and stop. Each step waits through
 * CloudSession or asserts on the view state it sets. Snapshots and recordings are checked as files
 * under the app's external files directory, where the SDK writes them.
 */
package com.torbenix.module_oblatix

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_oblatix.ui.cameravideo.CameraVideoActivity
import com.torbenix.testing.CameraHome
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.row
import com.torbenix.testing.CloudSession.tap
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_oblatix"])
class CameraVideoTest {

    @After
    fun reset() {
        ARouter.getInstance().destroy()
    }

    /** Live view plays; the quality is switched; a snapshot is saved; a recording is started and stopped. */
    @Test
    fun liveViewPlaysSwitchesQualityTakesSnapshotAndRecords() {
        val list = CameraHome("13900000311").openList()
        CloudSession.tap(list.findViewById<RecyclerView>(R.id.rv_camera).row(0))
        val video = Robolectric.buildActivity(CameraVideoActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // iv_play_stop turning selected is the sign that live play has started.
        CloudSession.waitFor("live play") { video.findViewById<ImageView>(R.id.iv_play_stop).isSelected }
        assertEquals(View.GONE, video.findViewById<LinearLayout>(R.id.ll_loading).visibility)

        video.tap(R.id.tv_quality)
        // The quality choices appear in the most recent popup window, whose content is a
        // LinearLayout of levels.
        val levels = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as LinearLayout
        // The third entry (index 2) is expected to switch the label to video_level_2.
        tap(levels.getChildAt(2))
        CloudSession.waitFor("high quality") { video.findViewById<TextView>(R.id.tv_quality).text == video.getString(R.string.video_level_2) }

        val pictures = File(video.getExternalFilesDir(null), "EZOpenSDK/CapturePicture")
        video.tap(R.id.iv_screenshot)
        // listFiles is null while the folder does not exist, hence the safe call and the
        // comparison with true.
        CloudSession.waitFor("the snapshot file") { pictures.listFiles()?.any { it.length() > 0 } == true }

        // The first tap shows ll_recording and the second hides it again, ending the recording.
        video.tap(R.id.iv_video_recording)
        assertEquals(View.VISIBLE, video.findViewById<LinearLayout>(R.id.ll_recording).visibility)
        video.tap(R.id.iv_video_recording)
        assertEquals(View.GONE, video.findViewById<LinearLayout>(R.id.ll_recording).visibility)
        // single() fails unless exactly one recording was written.
        val records = File(video.getExternalFilesDir(null), "EZOpenSDK/Records").listFiles()!!
        assertTrue(records.single().name.endsWith(".mp4") && records.single().length() > 0)
    }
}
