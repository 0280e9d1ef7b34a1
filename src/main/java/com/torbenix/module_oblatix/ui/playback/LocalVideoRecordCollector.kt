/*
 * Receives the device recording list for the activity's shown day, resets the ruler data and
 * chooses what to start playing. Recordings that overlap the day window from 00:00:01 to 23:59:59
 * become ruler spans. When the intent's "start" and "end" extras are both set, that exact range is
 * played. Otherwise, on today the recording spanning the current time plays, falling back to the
 * last one. On other days the first recording plays, seeked to the day start if it began earlier.
 * A null or empty list shows the no-record text instead.
 */
package com.torbenix.module_oblatix.ui.playback

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.widget.timeruler.RecordInfo
import com.torbenix.module_oblatix.widget.timeruler.TimeRulerView
import com.videogo.openapi.bean.EZDeviceRecordFile
import java.util.Calendar
import kotlinx.coroutines.flow.FlowCollector

class LocalVideoRecordCollector(private val activity: PlaybackActivity) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {

        // A null emission is allowed and handled like an empty list by isNullOrEmpty below.
        val mEZDeviceRecordFiles = value as List<EZDeviceRecordFile>?
        activity.recordInfos.clear()
        activity.findViewById<TimeRulerView>(R.id.trv).clearVideoInfos()
        activity.ezDeviceRecordFiles = mEZDeviceRecordFiles
        val instance = Calendar.getInstance()
        activity.findViewById<TextView>(R.id.tv_finish).visibility =
            View.GONE
        if (mEZDeviceRecordFiles.isNullOrEmpty()) {
            activity.findViewById<LinearLayout>(R.id.ll_loading).visibility =
                View.GONE
            activity.findViewById<TextView>(R.id.tv_no_record).visibility =
                View.VISIBLE
            return
        }
        val mStartTime = Calendar.getInstance()
        // Copies the shown day then pins the clock to 00:00:01; the millisecond field carries over
        // from currentCalendar.
        mStartTime.timeInMillis = activity.currentCalendar.timeInMillis
        mStartTime[Calendar.HOUR_OF_DAY] = 0
        mStartTime[Calendar.MINUTE] = 0
        mStartTime[Calendar.SECOND] = 1
        val mEndTime = Calendar.getInstance()
        mEndTime.timeInMillis = activity.currentCalendar.timeInMillis
        mEndTime[Calendar.HOUR_OF_DAY] = 23
        mEndTime[Calendar.MINUTE] = 59
        mEndTime[Calendar.SECOND] = 59
        // A missing extra reads as 0, and an explicit range needs both values non-zero. These
        // extras are applied whatever day is shown, unlike the activity's inline collector, which
        // ignores them off the requested day.
        val startTime = activity.intent.getLongExtra("start", 0)
        val endTime = activity.intent.getLongExtra("end", 0)
        // Today is matched by year plus day-of-year, so the same date in another year takes the
        // past-day branch.
        if (instance[Calendar.YEAR] == activity.currentCalendar[Calendar.YEAR] && instance[Calendar.DAY_OF_YEAR] == activity.currentCalendar[Calendar.DAY_OF_YEAR]
        ) {
            var isPlay = false
            for (record in mEZDeviceRecordFiles) {
                // Overlap test: keeps recordings that end after the window start and begin before
                // its end, so one running from 23:30 the previous day to 00:30 passes.
                if (record.stopTime.timeInMillis > mStartTime.timeInMillis && record.startTime.timeInMillis < mEndTime.timeInMillis) {
                    activity.recordInfos.add(
                        RecordInfo(
                            record.startTime.timeInMillis,
                            record.stopTime.timeInMillis
                        )
                    )
                    // This runs for every overlapping recording, restarting the same requested
                    // range each time, and leaves position unchanged.
                    if (startTime != 0L && endTime != 0L) {
                        val day = Calendar.getInstance()
                        day.timeInMillis = startTime
                        val endDay = Calendar.getInstance()
                        endDay.timeInMillis = endTime
                        activity.mPlayer.startPlayback(day, endDay)
                        activity.findViewById<TimeRulerView>(R.id.trv).moveTodate(startTime)
                        isPlay = true
                    } else {
                        // Strict bounds on both sides: a recording ending exactly now is not
                        // chosen.
                        if (System.currentTimeMillis() > record.startTime.timeInMillis
                            && System.currentTimeMillis() < record.stopTime.timeInMillis
                        ) {
                            activity.position = mEZDeviceRecordFiles.indexOf(record)
                            activity.mPlayer.startPlayback(record)
                            activity.findViewById<TimeRulerView>(R.id.trv).moveTodate(record.startTime.timeInMillis)
                            isPlay = true
                        }
                    }
                }
            }
            // The fallback indexes the full list, not only the overlapping recordings, so position
            // is the last device file overall.
            if (!isPlay) {
                activity.position = mEZDeviceRecordFiles.size - 1
                val lastRecord =
                    mEZDeviceRecordFiles[mEZDeviceRecordFiles.size - 1]
                // A last recording that began before the shown day is seeked to the day start so
                // playback opens inside the day.
                if (lastRecord.startTime.timeInMillis < mStartTime.timeInMillis) {
                    activity.mPlayer.startPlayback(lastRecord)
                    activity.mPlayer.seekPlayback(mStartTime)
                    activity.findViewById<TimeRulerView>(R.id.trv).moveTodate(mStartTime.timeInMillis)
                } else {
                    activity.mPlayer.startPlayback(lastRecord)
                    activity.findViewById<TimeRulerView>(R.id.trv)
                        .moveTodate(mEZDeviceRecordFiles[mEZDeviceRecordFiles.size - 1].startTime.timeInMillis)
                }
            }
        } else {
            for (record in mEZDeviceRecordFiles) {
                if (record.stopTime.timeInMillis > mStartTime.timeInMillis && record.startTime.timeInMillis < mEndTime.timeInMillis) {
                    activity.recordInfos.add(
                        RecordInfo(
                            record.startTime.timeInMillis,
                            record.stopTime.timeInMillis
                        )
                    )
                }
            }
            // On past days the requested range wins over any recording choice, and position is
            // left as it was.
            if (startTime != 0L && endTime != 0L) {
                val day = Calendar.getInstance()
                day.timeInMillis = startTime
                val endDay = Calendar.getInstance()
                endDay.timeInMillis = endTime
                activity.mPlayer.startPlayback(day, endDay)
                activity.findViewById<TimeRulerView>(R.id.trv).moveTodate(startTime)
            } else {
                activity.position = 0
                val firstRecord = mEZDeviceRecordFiles[0]
                // Uses <= here, while the today branch uses <, so a first recording starting
                // exactly at the window start is also seeked.
                if (firstRecord.startTime.timeInMillis <= mStartTime.timeInMillis) {
                    activity.mPlayer.startPlayback(firstRecord)
                    activity.mPlayer.seekPlayback(mStartTime)
                    activity.findViewById<TimeRulerView>(R.id.trv).moveTodate(mStartTime.timeInMillis)
                } else {
                    activity.mPlayer.startPlayback(firstRecord)
                    activity.findViewById<TimeRulerView>(R.id.trv)
                        .moveTodate(mEZDeviceRecordFiles[0].startTime.timeInMillis)
                }
            }
        }
        // Spans reach the ruler only after playback was started.
        activity.findViewById<TimeRulerView>(R.id.trv)
            .setCalstuff(activity.recordInfos)
    }
}
