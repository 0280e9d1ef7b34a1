/*
 * Receives a list of cloud recordings from a flow and turns it into UI state on a
 * PlaybackActivity. It stores the list on the activity, adds one ruler span per recording to the
 * activity's recordInfos, then chooses which recording to start and hands the spans to the time
 * ruler. An empty list hides the loading view and shows the no-record text instead. recordInfos is
 * only appended to here, so clearing it before emitting is up to the caller.
 */
package com.torbenix.module_oblatix.ui.playback

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.widget.timeruler.RecordInfo
import com.torbenix.module_oblatix.widget.timeruler.TimeRulerView
import com.videogo.openapi.bean.EZCloudRecordFile
import java.util.Calendar
import kotlinx.coroutines.flow.FlowCollector

class  CloudVideoRecordCollector(private val activity: PlaybackActivity)  : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        // Unchecked cast: a non-List value fails here, while a List of the wrong element type
        // fails only when an element is read.
        val mEZCloudRecordFiles = value as List<EZCloudRecordFile>
        activity.ezCloudRecordFiles = mEZCloudRecordFiles
        activity.findViewById<TextView>(R.id.tv_finish).visibility =
            View.GONE
        if (mEZCloudRecordFiles.isEmpty()) {
            activity.findViewById<LinearLayout>(R.id.ll_loading).visibility =
                View.GONE
            activity.findViewById<TextView>(R.id.tv_no_record).visibility =
                View.VISIBLE
            return
        }
        // Today is matched by year plus day-of-year, so the same calendar date in another year
        // does not count.
        val instance = Calendar.getInstance()
        if (instance[Calendar.YEAR] == activity.currentCalendar[Calendar.YEAR] && instance[Calendar.DAY_OF_YEAR] == activity.currentCalendar[Calendar.DAY_OF_YEAR]
        ) {
            var isPlay = false
            for (record in mEZCloudRecordFiles) {
                activity.recordInfos.add(
                    RecordInfo(
                        record.startTime.timeInMillis,
                        record.stopTime.timeInMillis
                    )
                )
                // Strict bounds, so a recording that starts or stops exactly now is not picked; if
                // several contain now, each starts playback in turn and the last match sets
                // position.
                if (System.currentTimeMillis() > record.startTime.timeInMillis
                    && System.currentTimeMillis() < record.stopTime.timeInMillis
                ) {
                    activity.position = mEZCloudRecordFiles.indexOf(record)
                    activity.mPlayer.startPlayback(record)
                    isPlay = true
                }
            }
            if (!isPlay) {
                // Nothing spans the current time, so the last recording plays: with 3 files,
                // position becomes 2.
                activity.position = mEZCloudRecordFiles.size - 1
                activity.mPlayer.startPlayback(mEZCloudRecordFiles[mEZCloudRecordFiles.size - 1])
                activity.findViewById<TimeRulerView>(R.id.trv).moveTodate(
                    mEZCloudRecordFiles[mEZCloudRecordFiles.size - 1].startTime.timeInMillis
                )
            }
        } else {
            for (record in mEZCloudRecordFiles) {
                activity.recordInfos.add(
                    RecordInfo(
                        record.startTime.timeInMillis,
                        record.stopTime.timeInMillis
                    )
                )
            }
            activity.position = 0
            // Past days always begin at the first recording, so position 0 matches the file
            // started.
            activity.mPlayer.startPlayback(mEZCloudRecordFiles[0])
            activity.findViewById<TimeRulerView>(R.id.trv).moveTodate(mEZCloudRecordFiles[0].startTime.timeInMillis)
        }
        // Called after playback is chosen, with every recording's span, since no filtering is done
        // here.
        activity.findViewById<TimeRulerView>(R.id.trv).setCalstuff(activity.recordInfos)
    }
}
