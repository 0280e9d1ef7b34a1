/*
 * Checks that PlaybackActivity shows the previous day's recordings on its TimeRulerView and plays
 * the one picked on the ruler. The test steps back one day, waits for three record entries, moves
 * the ruler to a time inside the second one, and sends a touch down and up in place. It then
 * checks which recording the activity chose and the player's on-screen time.
 */
package com.torbenix.module_oblatix

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_oblatix.ui.playback.PlaybackActivity
import com.torbenix.module_oblatix.widget.timeruler.TimeRulerView
import com.torbenix.testing.CameraHome
import com.torbenix.testing.CloudSession
import com.torbenix.testing.CloudSession.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import pers.dpal.common.app.BaseApplication
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class, instrumentedPackages = ["com.torbenix.module_oblatix"])
class PlaybackTest {

    @After
    fun reset() {
        ARouter.getInstance().destroy()
    }

    /** Yesterday's recordings show on the time ruler; dropping the ruler inside the second one plays it from there. */
    @Test
    fun aDaysRecordingsShowOnTheRulerAndOneIsPicked() {
        val home = CameraHome("13900000321")
        val camera = home.shown(home.openList()).first()
        // type 0 selects this mode of the playback screen for the given camera.
        val playback = Robolectric.buildActivity(PlaybackActivity::class.java,
            Intent().putExtra("type", 0).putExtra("camera", camera)).setup().get()
        val ruler = playback.findViewById<TimeRulerView>(R.id.trv)
        playback.tap(R.id.iv_previous)
        // Three recordings are expected for the previous day.
        CloudSession.waitFor("yesterday's recordings") { ruler.recordInfos.size == 3 }

        // 09:30:00.000 yesterday, a time that lies inside the second recording.
        val at = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 30)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        // The ruler is moved in code, then a down and up at the same spot act as a drop with no
        // drag.
        ruler.moveTodate(at.timeInMillis)
        val t = SystemClock.uptimeMillis()
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10f, 10f, 0))
        CloudSession.waitFor("playback of the picked recording") {
            playback.findViewById<LinearLayout>(R.id.ll_loading).visibility == View.GONE
        }
        // position is zero-based, so 1 is the second recording.
        assertEquals(1, playback.position)
        // The player's OSD time must equal the exact picked moment, to the millisecond.
        assertEquals(at.timeInMillis, playback.mPlayer.osdTime.timeInMillis)
    }
}
