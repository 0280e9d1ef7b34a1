/*
 * Drives playback of a camera's recordings for one chosen day, from either the device's own
 * storage or the cloud, depending on the type extra. Picking a date, stepping a day, or opening
 * the screen fetches that day's list on an IO dispatcher, fills recordInfos for the time ruler and
 * chooses a file to play. The player reports status to mHandler, which advances through the list
 * as files end, prompts for a verification code on certain errors, and starts timeHandler so the
 * ruler follows the playback clock. Dragging the ruler maps the chosen instant back to a file
 * through position and seeks inside it. Screenshot and local recording to storage sit alongside
 * playback.
 */
package com.torbenix.module_oblatix.ui.playback

import android.media.MediaScannerConnection
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.dialog.VerifyCodeInput
import com.torbenix.module_oblatix.util.BitmapUtil
import com.torbenix.module_oblatix.util.EZOpenUtils
import com.torbenix.module_oblatix.widget.timeruler.RecordInfo
import com.torbenix.module_oblatix.widget.timeruler.TimeRulerView
import com.orhanobut.logger.Logger
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import com.videogo.openapi.bean.EZCloudRecordFile
import com.videogo.openapi.bean.EZDeviceRecordFile
import com.videogo.util.SDCardUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.activity_playback.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.AESUtils
import pers.dpal.common.util.ToastUtils

class PlaybackActivity : BaseViewModelActivity<PlaybackViewModel>() {
    /**
     * Created once in initView and used by every handler and lifecycle callback, so initView must
     * run before any of them.
     */
    lateinit var mPlayer: EZPlayer
    lateinit var camera: OblatixCamera
    /**
     * Selects which fetch runs and which list position indexes into; any other value fetches
     * nothing.
     */
    var type: Int = 0//0：本地录像、1：云录像
    /**
     * The day being shown, mutated in place by the picker and the day buttons; fetches clone it
     * before changing clock fields.
     */
    lateinit var currentCalendar: Calendar
    private var timePickerView: TimePickerView? = null
    /**
     * Index into the current type's file list of the file being played; mHandler increments it to
     * move to the next file.
     */
    var position = 0
    /**
     * Ruler spans for the shown day; for cloud lists they line up index for index with
     * ezCloudRecordFiles, for device lists they are a filtered subset.
     */
    var recordInfos = ArrayList<RecordInfo>()

    /**
     * Latest fetched list for each type; null before the first result arrives, and reset on every
     * fetch result.
     */
    var ezDeviceRecordFiles: List<EZDeviceRecordFile>? = null
    var ezCloudRecordFiles: List<EZCloudRecordFile>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_playback
    }

    override fun preInitView() {
        // The camera extra is required; a missing one throws here through !!.
        camera = intent.getParcelableExtra("camera")!!
        type = intent.getIntExtra("type", 0)
    }

    override fun initView() {
        currentCalendar = Calendar.getInstance()
        // The ruler receives currentCalendar before it may be moved to the intent's start time
        // below.
        trv.currentDay = (currentCalendar)

        var start = intent.getLongExtra("start", 0)
        // A non-zero "start" extra opens the screen on that instant's day instead of today.
        if (start != 0L) {
            currentCalendar.timeInMillis = (start)
        }
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        val date = sdf.format(currentCalendar.time)
        tv_data.text = date
        // The next-day button starts disabled, including when the start extra moved the date into
        // the past.
        iv_next.isEnabled = false
        try {
            mPlayer = EZOpenSDK.getInstance()
                .createPlayer(camera.deviceSerial, camera.channelNo)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        }
        //通过handler可以获取到视频状态的回调
        mPlayer.setHandler(mHandler)
        //配置播放界面宿主
        sv.holder.addCallback(object : SurfaceHolder.Callback {
            // Binds the player to the surface as soon as it exists and detaches it on destroy, so
            // playback output follows the surface lifecycle.
            override fun surfaceCreated(holder: SurfaceHolder) {
                mPlayer.setSurfaceHold(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                mPlayer.setSurfaceHold(null)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int,
            ) {
            }
        })

        //开始播放视频
        if (camera.isEncrypt == 1) {  //摄像头设备加密
            // With no stored code the user is prompted; the entered text is stored encrypted on
            // the camera and persisted via the view model, while the player gets the plain text.
            if (TextUtils.isEmpty(camera.code)) {
                safeLaunch {
                    VerifyCodeInput.VerifyCodeInputDialog(this@PlaybackActivity,
                        object : VerifyCodeInput.VerifyCodeInputListener {
                            override fun onInputVerifyCode(verifyCodeText: String) {
                                camera.code = AESUtils.encrypt(verifyCodeText)
                                viewModel.updateVideoCode(camera)
                                mPlayer.setPlayVerifyCode(verifyCodeText)
                                mPlayer.startRealPlay()
                            }
                        }).show()
                }
            } else {
                // A stored code is decrypted and handed to the player; here no play call follows.
                val verifyCode = AESUtils.decrypt(camera.code)
                mPlayer.setPlayVerifyCode(verifyCode)
            }
        } else {
            mPlayer.startRealPlay()
        }

        // 可选范围：三年前至今天
        val startDate = Calendar.getInstance()
        // Lower bound of the picker range; the upper bound is the current time at build.
        startDate.add(Calendar.YEAR, -3)

        timePickerView = TimePickerBuilder(this//Activity
        ) { date, v ->
            //onTimeSelect(Date,View)选中某项的回调，需要执行的操作或者赋值写在里面，例如：tv.setText(getTime(date)); 该回调的返回参数Date即为选中的时间，利用getTime(date)即可获得String类型的时间
            mPlayer.stopPlayback()
            tv_finish.visibility = View.GONE
            tv_no_record.visibility = View.GONE
            ll_loading.visibility = View.VISIBLE
            // The picker's Date replaces the shown day in place, so the ruler and later fetches
            // see it.
            currentCalendar.time = date
            val sdf = SimpleDateFormat("yyyy年MM月dd日")
            val date = sdf.format(date)
            tv_data.text = date
            when (type) {
                0 -> //本地录像
                    fetchLocalVideoRecord()
                1 -> //设备云录像
                    fetchCloudVideoRecord()
            }
            val mCalendar = Calendar.getInstance()
            if (mCalendar[Calendar.YEAR] == currentCalendar[Calendar.YEAR] && mCalendar[Calendar.MONTH] == currentCalendar[Calendar.MONTH] && mCalendar[Calendar.DAY_OF_YEAR] == currentCalendar[Calendar.DAY_OF_YEAR]
            ) {
                iv_next.isEnabled = false
            } else {
                iv_next.isEnabled = true
            }
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))//只显示年月日
            .setCancelText(getString(R.string.common_cancel))//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setContentTextSize(24)//滚轮文字大小
            .setTitleSize(20)//标题文字大小
            .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setSubmitColor(-6928643)//确定按钮文字颜色
            .setCancelColor(-0x1000000)//取消按钮文字颜色
            .setTitleBgColor(-1)//标题背景颜色
            .setBgColor(-1)//滚轮背景颜色
            .setDate(currentCalendar)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, Calendar.getInstance())//起始终止年月日设定
            .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(true)//是否显示为对话框样式
            .build()
    }

    override fun initData() {
        // Initial fetch for the day set up in initView.
        when (type) {
            0 -> //本地录像
                fetchLocalVideoRecord()
            1 -> //设备云录像
                fetchCloudVideoRecord()
        }
    }

    override fun bindListener() {

        iv_play_stop.setOnClickListener(object : View.OnClickListener {
            // The button's selected state doubles as the playing flag, also read by timeHandler.
            override fun onClick(v: View) {
                if (iv_play_stop.isSelected) {
                    setPlayStatus(false)
                    mPlayer.pausePlayback()
                } else {
                    setPlayStatus(true)
                    mPlayer.resumePlayback()
                }
            }
        })

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        iv_sound.setOnClickListener(object : View.OnClickListener {
            // Selected means sound is on; each tap flips the player's sound and the icon together.
            override fun onClick(v: View) {
                if (iv_sound.isSelected) {
                    mPlayer.closeSound()
                    setVoiceStatus(false)
                    ToastUtils.showToast(R.string.video_sound_close)
                } else {
                    mPlayer.openSound()
                    setVoiceStatus(true)
                    ToastUtils.showToast(R.string.video_sound_open)
                }
            }
        })

        trv.setListener(object : TimeRulerView.OnMoveListener {
            // Called with the instant the ruler stopped on. With no spans or no list it only hides
            // loading and shows a toast. Otherwise playback stops and the first span containing
            // mills, ends inclusive, picks the file to start and then seek to mills. If no span
            // contains mills, playback stays stopped and the loading view stays visible.
            override fun moveFinish(mills: Long) {
                if (recordInfos.isEmpty() || (if (type == 1) ezCloudRecordFiles else ezDeviceRecordFiles).isNullOrEmpty()) {
                    ll_loading.visibility = View.GONE
                    ToastUtils.showToast("该日没有录像，请选择其他日期")
                } else {
                    mPlayer.stopPlayback()
                    ll_loading.visibility = View.VISIBLE
                    tv_finish.visibility = View.GONE
                    tv_no_record.visibility = View.GONE
                    val instance = Calendar.getInstance()
                    for (info in recordInfos) {
                        if (mills in info.startTime..info.endTime) {
                            // Cloud spans align with the cloud list, so their index is used
                            // directly; device spans are filtered, so the device file is found by
                            // equal start time. Example: if only device files 1 to 3 overlap the
                            // day, span 0 maps to file 1.
                            position = if (type == 1) recordInfos.indexOf(info) else ezDeviceRecordFiles!!.indexOfFirst { it.startTime.timeInMillis == info.startTime }
                            // No device file with that start time leaves playback stopped.
                            if (position < 0) return
                            tv_finish.visibility = View.GONE
                            when (type) {
                                0 -> mPlayer.startPlayback(ezDeviceRecordFiles!![position])
                                1 -> mPlayer.startPlayback(ezCloudRecordFiles!![position])
                            }
                            instance.timeInMillis = mills
                            mPlayer.seekPlayback(instance)
                            return
                        }
                    }
                }
            }

        })

        iv_previous.setOnClickListener {
            // Steps one day back and refetches; the next-day button is always enabled afterwards
            // since the new day is in the past.
            mPlayer.stopPlayback()
            tv_finish.visibility = View.GONE
            tv_no_record.visibility = View.GONE
            ll_loading.visibility = View.VISIBLE
            currentCalendar.add(Calendar.DAY_OF_YEAR, -1)
            val sdf = SimpleDateFormat("yyyy年MM月dd日")
            val date = sdf.format(currentCalendar.time)
            tv_data.text = date
            when (type) {
                0 -> //本地录像
                    fetchLocalVideoRecord()
                1 -> //设备云录像
                    fetchCloudVideoRecord()
            }
            iv_next.isEnabled = true
        }

        iv_next.setOnClickListener {
            // Steps one day forward and refetches, disabling the button on reaching today so the
            // date never passes today this way.
            mPlayer.stopPlayback()
            tv_finish.visibility = View.GONE
            tv_no_record.visibility = View.GONE
            ll_loading.visibility = View.VISIBLE
            currentCalendar.add(Calendar.DAY_OF_YEAR, 1)
            val sdf = SimpleDateFormat("yyyy年MM月dd日")
            val date = sdf.format(currentCalendar.time)
            tv_data.text = date
            when (type) {
                0 -> //本地录像
                    fetchLocalVideoRecord()
                1 -> //设备云录像
                    fetchCloudVideoRecord()
            }
            val mCalendar = Calendar.getInstance()
            if (mCalendar[Calendar.YEAR] == currentCalendar[Calendar.YEAR] && mCalendar[Calendar.MONTH] == currentCalendar[Calendar.MONTH] && mCalendar[Calendar.DAY_OF_YEAR] == currentCalendar[Calendar.DAY_OF_YEAR]
            ) {
                iv_next.isEnabled = false
            }
        }

        tv_data.setOnClickListener {
            timePickerView!!.show()
        }

        iv_screenshot.setOnClickListener {
            onCapturePicBtnClick()
        }

        iv_video_recording.setOnClickListener {
            onRecordBtnClick()
        }

    }


    /**
     * Searches device storage for the shown day and picks what to play. The search runs on
     * Dispatchers.IO through flowOn, while the collect block runs in the launching coroutine and
     * touches views.
     */
    private fun fetchLocalVideoRecord() {
        recordInfos.clear()
        trv.clearVideoInfos()
        safeLaunch {
            flow {
                // Clones so setting clock fields does not move the shared currentCalendar.
                val start = currentCalendar.clone() as Calendar
                start[Calendar.HOUR_OF_DAY] = 0
                start[Calendar.MINUTE] = 0
                start[Calendar.SECOND] = 1
                val end = currentCalendar.clone() as Calendar
                end[Calendar.HOUR_OF_DAY] = 23
                end[Calendar.MINUTE] = 59
                end[Calendar.SECOND] = 59
                val deviceRecordFiles =
                    EZOpenSDK.getInstance()
                        .searchRecordFileFromDevice(
                            camera.deviceSerial,
                            camera.channelNo,
                            start, end
                        )
                emit(deviceRecordFiles)
            }.flowOn(Dispatchers.IO)
                .collect { deviceRecordFiles ->
                    recordInfos.clear()
                    trv.clearVideoInfos()
                    ezDeviceRecordFiles = deviceRecordFiles

                    val instance = Calendar.getInstance()
                    tv_finish.visibility = View.GONE
                    if (deviceRecordFiles.isNullOrEmpty()) {
                        ll_loading.visibility = View.GONE
                        tv_no_record.visibility = View.VISIBLE
                        return@collect
                    }
                    val mStartTime = Calendar.getInstance()
                    mStartTime.timeInMillis = (currentCalendar.timeInMillis)
                    mStartTime[Calendar.HOUR_OF_DAY] = 0
                    mStartTime[Calendar.MINUTE] = 0
                    mStartTime[Calendar.SECOND] = 1
                    val mEndTime = Calendar.getInstance()
                    mEndTime.timeInMillis = (currentCalendar.timeInMillis)
                    mEndTime[Calendar.HOUR_OF_DAY] = 23
                    mEndTime[Calendar.MINUTE] = 59
                    mEndTime[Calendar.SECOND] = 59

                    val requested = Calendar.getInstance()
                    requested.timeInMillis = intent.getLongExtra("start", 0)
                    // The requested range applies only when the start extra falls on the shown
                    // day; after stepping to another day startTime and endTime become 0 and the
                    // normal choice runs.
                    val onShownDay = requested[Calendar.YEAR] == currentCalendar[Calendar.YEAR] && requested[Calendar.DAY_OF_YEAR] == currentCalendar[Calendar.DAY_OF_YEAR]
                    val startTime = if (onShownDay) intent.getLongExtra("start", 0) else 0L
                    val endTime = if (onShownDay) intent.getLongExtra("end", 0) else 0L
                    // Today is matched by year plus day-of-year.
                    if (instance[Calendar.YEAR] == currentCalendar[Calendar.YEAR] && instance[Calendar.DAY_OF_YEAR] == currentCalendar[Calendar.DAY_OF_YEAR]
                    ) {
                        var isPlay = false
                        for (record in deviceRecordFiles) {
                            // Keeps recordings that end after 00:00:01 and begin before 23:59:59
                            // of the shown day.
                            if (record.stopTime.timeInMillis > mStartTime.timeInMillis && record.startTime.timeInMillis < mEndTime.timeInMillis) {
                                val startTimeTmp = record.startTime
                                val stopTime = record.stopTime
                                recordInfos.add(
                                    RecordInfo(
                                        startTimeTmp.timeInMillis,
                                        stopTime.timeInMillis
                                    )
                                )
                                // Runs for each overlapping recording with the same range and does
                                // not set position.
                                if (startTime != 0L && endTime != 0L) {
                                    val day = Calendar.getInstance()
                                    day.timeInMillis = startTime
                                    val endDay = Calendar.getInstance()
                                    endDay.timeInMillis = endTime
                                    mPlayer.startPlayback(day, endDay)
                                    trv.moveTodate(startTime)
                                    isPlay = true
                                } else {
                                    // Strict bounds: a recording ending exactly now is skipped.
                                    if (System.currentTimeMillis() > record.startTime.timeInMillis
                                        && System.currentTimeMillis() < record.stopTime.timeInMillis
                                    ) {
                                        position = deviceRecordFiles.indexOf(record)
                                        mPlayer.startPlayback(record)
                                        trv.moveTodate(record.startTime.timeInMillis)
                                        isPlay = true
                                    }
                                }
                            }
                        }
                        // Falls back to the last file of the full list, not of the overlapping
                        // ones.
                        if (!isPlay) {
                            position = deviceRecordFiles.size - 1
                            val lastRecord = deviceRecordFiles[deviceRecordFiles.size - 1]
                            // A last file that began before the day is started and then seeked to
                            // 00:00:01 so playback opens inside the shown day.
                            if (lastRecord.startTime.timeInMillis < mStartTime.timeInMillis) {
                                mPlayer.startPlayback(lastRecord)
                                mPlayer.seekPlayback(mStartTime)
                                trv.moveTodate(mStartTime.timeInMillis)
                            } else {
                                mPlayer.startPlayback(lastRecord)
                                trv.moveTodate(deviceRecordFiles[deviceRecordFiles.size - 1].startTime.timeInMillis)
                            }
                        }
                    } else {
                        for (record in deviceRecordFiles) {
                            if (record.stopTime.timeInMillis > mStartTime.timeInMillis && record.startTime.timeInMillis < mEndTime.timeInMillis) {
                                val startTimeTmp = record.startTime
                                val stopTime = record.stopTime
                                recordInfos.add(
                                    RecordInfo(
                                        startTimeTmp.timeInMillis,
                                        stopTime.timeInMillis
                                    )
                                )
                            }
                        }
                        // On past days an explicit range on this day takes priority and position
                        // is left unchanged.
                        if (startTime != 0L && endTime != 0L) {
                            val day = Calendar.getInstance()
                            day.timeInMillis = startTime
                            val endDay = Calendar.getInstance()
                            endDay.timeInMillis = endTime
                            mPlayer.startPlayback(day, endDay)
                            trv.moveTodate(startTime)
                        } else {
                            position = 0
                            val firstRecord = deviceRecordFiles[0]
                            // Uses <=, unlike the < above, so a first file starting exactly at the
                            // window start is seeked too.
                            if (firstRecord.startTime.timeInMillis <= mStartTime.timeInMillis) {
                                mPlayer.startPlayback(firstRecord)
                                mPlayer.seekPlayback(mStartTime)
                                trv.moveTodate(mStartTime.timeInMillis)
                            } else {
                                mPlayer.startPlayback(firstRecord)
                                trv.moveTodate(deviceRecordFiles[0].startTime.timeInMillis)
                            }
                        }
                    }
                    // Spans go to the ruler after playback has been chosen.
                    trv.setCalstuff(recordInfos)
                }
        }
    }

    /**
     * 获取设备云录像
     */
    private fun fetchCloudVideoRecord() {
        // Cleared before the search so the ruler shows no stale spans while loading.
        recordInfos.clear()
        trv.clearVideoInfos()
        safeLaunch {
            flow {

                // Clones so the clock changes do not touch currentCalendar; the window is 00:00:01
                // to 23:59:59.
                var start = currentCalendar.clone() as Calendar
                var end = currentCalendar.clone() as Calendar
                start[Calendar.HOUR_OF_DAY] = 0
                start[Calendar.MINUTE] = 0
                start[Calendar.SECOND] = 1

                end[Calendar.HOUR_OF_DAY] = 23
                end[Calendar.MINUTE] = 59
                end[Calendar.SECOND] = 59

                val ezCloudRecordFiles = EZOpenSDK.getInstance()
                    .searchRecordFileFromCloud(camera.deviceSerial, camera.channelNo, start, end)

                emit(ezCloudRecordFiles)
            }.flowOn(Dispatchers.IO)
                .collect { ezCloudRecordFiles ->
                    recordInfos.clear()
                    trv.clearVideoInfos()
                    // The qualifier is needed because the lambda parameter shadows the property.
                    this@PlaybackActivity.ezCloudRecordFiles = ezCloudRecordFiles
                    tv_finish.visibility = View.GONE
                    if (ezCloudRecordFiles.isNullOrEmpty()) {
                        ll_loading.visibility = View.GONE
                        tv_no_record.visibility = View.VISIBLE
                        return@collect
                    }
                    val instance = Calendar.getInstance()
                    if (instance[Calendar.YEAR] == currentCalendar[Calendar.YEAR] && instance[Calendar.DAY_OF_YEAR] == currentCalendar[Calendar.DAY_OF_YEAR]
                    ) {
                        var isPlay = false
                        // Every cloud file becomes a span without filtering, which keeps span
                        // indexes equal to list indexes as the ruler listener expects.
                        for (record in ezCloudRecordFiles) {
                            recordInfos.add(
                                RecordInfo(
                                    record.startTime.timeInMillis,
                                    record.stopTime.timeInMillis
                                )
                            )
                            // When a file containing now is found the ruler is not moved here; it
                            // follows once timeHandler starts on the playing status.
                            if (System.currentTimeMillis() > record.startTime.timeInMillis
                                && System.currentTimeMillis() < record.stopTime.timeInMillis
                            ) {
                                position = ezCloudRecordFiles.indexOf(record)
                                mPlayer.startPlayback(record)
                                isPlay = true
                            }
                        }
                        if (!isPlay) {
                            // No file contains now: the last one plays, e.g. 4 files give position
                            // 3.
                            position = ezCloudRecordFiles.size - 1
                            mPlayer.startPlayback(ezCloudRecordFiles[ezCloudRecordFiles.size - 1])
                            trv.moveTodate(ezCloudRecordFiles[ezCloudRecordFiles.size - 1].startTime.timeInMillis)
                        }
                    } else {
                        for (record in ezCloudRecordFiles) {
                            recordInfos.add(
                                RecordInfo(
                                    record.startTime.timeInMillis,
                                    record.stopTime.timeInMillis
                                )
                            )
                        }
                        position = 0
                        mPlayer.startPlayback(ezCloudRecordFiles[0])
                        trv.moveTodate(ezCloudRecordFiles[0].startTime.timeInMillis)
                    }
                    trv.setCalstuff(recordInfos)

                }
        }
    }

    /**
     * Sets the selected flag and the icon together, so the flag always matches what the button
     * shows.
     */
    fun setPlayStatus(isPlay: Boolean) {
        iv_play_stop.isSelected = isPlay
        if (isPlay) {
            iv_play_stop.setImageResource(R.drawable.icon_stop)
        } else {
            iv_play_stop.setImageResource(R.drawable.icon_camera_play)
        }
    }

    fun setVoiceStatus(sound: Boolean) {
        iv_sound.isSelected = sound
        if (sound) {
            iv_sound.setImageResource(R.drawable.icon_volumn)
        } else {
            iv_sound.setImageResource(R.drawable.icon_video_mute)
        }
    }

    //视频状态回调函数
    private val mHandler = Handler { msg ->
        Log.d("---VIDEO----", msg.toString())
        var info: ErrorInfo? = null
        if (msg.obj is ErrorInfo) {
            info = msg.obj as ErrorInfo
            if (info.description != null) {
                ToastUtils.showToast(info.description)
            }
        }
        when (msg.what) {
            212 -> {
                Log.d("EZ", "录像成功")
            }
            213 -> {
                Log.d("EZ", "录像失败")
            }
            201 -> {
                // Moves to the next file of the current type, e.g. with 3 files and position 2 the
                // index becomes 3 and only the finish text is shown.
                setPlayStatus(false)
                position++
                tv_finish.visibility = View.GONE
                when (type) {
                    0 -> //本地录像
                        if (position >= ezDeviceRecordFiles!!.size) {
                            tv_finish.visibility = View.VISIBLE
                        } else {
                            mPlayer.startPlayback(ezDeviceRecordFiles!![position])
                        }
                    1 -> //设备云录像
                        if (position >= ezCloudRecordFiles!!.size) {
                            tv_finish.visibility = View.VISIBLE
                        } else {
                            mPlayer.startPlayback(ezCloudRecordFiles!![position])
                        }
                }
            }
            206 -> {
                setPlayStatus(false)
                // Requires msg.obj to have been an ErrorInfo; otherwise info!! throws.
                val errorCode = info!!.errorCode
                Log.d(
                    "EZ",
                    "Code:" + info.moduleCode + " description:" + info.description + " sulution:" + info.sulution
                )
                when (errorCode) {
                    400901 -> {
                        ToastUtils.showToast(R.string.video_fail_device_not_exist)
                        mPlayer.stopPlayback()
                    }
                    400034 -> {
                        ToastUtils.showToast(R.string.video_fail_connect_device)
                        mPlayer.stopPlayback()
                    }
                    400035, 400036 -> {
                        // Stops playback, prompts for a new code, stores it encrypted, gives the
                        // plain text to the player, then refetches the day so playback starts
                        // again.
                        mPlayer.stopPlayback()
                        VerifyCodeInput.VerifyCodeInputDialog(this,
                            object : VerifyCodeInput.VerifyCodeInputListener {
                                override fun onInputVerifyCode(verifyCodeText: String) {
                                    val verifyCode = AESUtils.encrypt(verifyCodeText)
                                    camera.code = verifyCode
                                    viewModel.updateVideoCode(camera)
                                    mPlayer.setPlayVerifyCode(verifyCodeText)
                                    ll_loading.visibility = View.VISIBLE
                                    when (type) {
                                        0 -> fetchLocalVideoRecord()
                                        1 -> fetchCloudVideoRecord()
                                    }
                                }
                            }).show()
                    }
                    else -> {}
                }
            }
            205 ->                 //正在回放
            {
                setPlayStatus(true)
                // Starts the once-a-second ruler update; it keeps going while the play button is
                // selected.
                timeHandler.sendEmptyMessageDelayed(1, 1000)
                mPlayer.openSound()
                setVoiceStatus(true)
                // Sound is opened and loading hidden once this status arrives.
                ll_loading.visibility = View.GONE
            }
            221 -> {
                setPlayStatus(false)
            }
        }
        false
    }

    /**
     * Each tick moves the ruler to the player's on-screen time when one is available.
     */
    val timeHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                val osdTime = mPlayer.osdTime
                val mStartTime = Calendar.getInstance()
                mStartTime.timeInMillis = (currentCalendar.timeInMillis)
                mStartTime[Calendar.HOUR_OF_DAY] = 0
                mStartTime[Calendar.MINUTE] = 1
                mStartTime[Calendar.SECOND] = 20
                val mEndTime = Calendar.getInstance()
                mEndTime.timeInMillis = (currentCalendar.timeInMillis)
                mEndTime[Calendar.HOUR_OF_DAY] = 23
                mEndTime[Calendar.MINUTE] = 59
                mEndTime[Calendar.SECOND] = 59
                if (osdTime != null) {
                    trv.moveTodate(osdTime.timeInMillis)
                }
            }
            // Reschedules only while playing, so pausing or a stop status ends the chain after the
            // current tick.
            if (iv_play_stop.isSelected) {
                sendEmptyMessageDelayed(1, 1000)
            }
        }
    }

    /**
     * 截图
     */
    private fun onCapturePicBtnClick() {
        //判断SDCard状态
        if (!SDCardUtil.isSDCardUseable()) {
            ToastUtils.showToast(R.string.video_SDCard_disable_use)
            return
        }
        //判断内存是否充足
        if (SDCardUtil.getSDCardRemainSize() < 1024 * 1024 * 10) {
            ToastUtils.showToast(R.string.video_record_fail_for_memory)
            return
        }
        CoroutineScope(Dispatchers.IO).safeLaunch {
            val bitmap = mPlayer.capturePicture()
            if (bitmap != null) {
                try {
                    //照片保存路径
                    val capturePath =
                        getExternalFilesDir(null)!!.absolutePath + "/EZOpenSDK/CapturePicture/"
                    BitmapUtil.saveCapturePictrue(this@PlaybackActivity, capturePath, bitmap)
                    this@PlaybackActivity.runOnUiThread {
                        ToastUtils.showToast(R.string.common_already_saved)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * 开始、停止录像
     */
    private var isRecording = false
    /**
     * Toggles local recording of the shown stream. Starting checks storage, creates the Records
     * directory if needed and names the file after the current epoch milliseconds. Only a
     * successful start sets isRecording, shows the recording bar and starts the counter.
     */
    private fun onRecordBtnClick() {
        recordingTime = 0
        if (isRecording) { //录像中,停止录像
            stopRealPlayRecord()
        } else {
            //判断SDCard状态
            if (!EZOpenUtils.isSDCardUseable()) {
                ToastUtils.showToast(R.string.video_SDCard_disable_use)
                return
            }
            //判断内存是否充足
            if (EZOpenUtils.getSDCardRemainSize() < 1024 * 1024 * 10) {
                ToastUtils.showToast(R.string.video_record_fail_for_memory)
                return
            }
            if (mPlayer == null) return
            val recordTime = Date()
            //录像保存路径
            val recordPath =
                Environment.getExternalStorageDirectory().path + "/EZOpenSDK/Records/"
            val file = File(recordPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            // Kept in path so stopRealPlayRecord can hand the same file to the media scanner.
            path = recordPath + System.currentTimeMillis() + ".mp4"
            if (mPlayer.startLocalRecordWithFile(path)) {
                isRecording = true
                ll_recording.visibility = View.VISIBLE
                recordingHandler.sendEmptyMessage(1)
            } else {
                ToastUtils.showToast(R.string.video_record_fail)
            }
        }
    }

    /**
     * Seconds shown while recording; the display shows the value before incrementing, so the first
     * tick reads 0.
     */
    private var recordingTime = 0
    /**
     * Ticks once a second by reposting itself; only stopRealPlayRecord or onDestroy removes the
     * pending tick.
     */
    private val recordingHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (msg.what == 1) {
                tv_recording_time.text = recordingTime.toString()
                recordingTime++
                sendEmptyMessageDelayed(1, 1000)
            }
        }
    }

    /**
     * 停止视频录制
     */
    private var path: String? = null
    /**
     * Does nothing unless recording. It stops the player's local record, resets the counter and
     * UI, cancels the ticker, then asks MediaScannerConnection to index the saved file.
     */
    private fun stopRealPlayRecord() {
        if (mPlayer != null && isRecording) {
            ToastUtils.showToast(R.string.video_already_saved)
            mPlayer.stopLocalRecord()
            recordingTime = 0
            isRecording = false
            ll_recording.visibility = View.GONE
            recordingHandler.removeMessages(1)
            val file = File(path)
            MediaScannerConnection.scanFile(
                this,
                arrayOf(file.toString()),
                arrayOf(file.name),
                null
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first after creation, so mPlayer must already exist.
        mPlayer.resumePlayback()
    }

    override fun onStop() {
        super.onStop()
        // Pauses on stop so playback does not continue while the screen is hidden.
        mPlayer.pausePlayback()
    }

    override fun onDestroy() {
        // Stopping the recording first lets the file be finalized and scanned before the player is
        // released.
        stopRealPlayRecord()
        // Pending ticks are removed so neither handler touches views after the activity is
        // destroyed.
        timeHandler.removeCallbacksAndMessages(null)
        recordingHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
        // Released last, after everything that still calls the player has been stopped.
        mPlayer.release()
    }
}
