/*
 * Shows a live stream from the camera passed in the launching intent, using an EZOpenSDK player,
 * and connects the screen's controls to that player. The controls cover play/stop, sound, quality,
 * full screen, two-way talk, snapshot, local recording, flip, pan/tilt, playback and a
 * floating-window mode. preInitView reads the camera and builds UI helpers, initView creates the
 * player, starts the stream through playVideo and attaches the surface, and bindListener wires the
 * handlers. Play results come back as messages on mHandler, and a verify-code failure opens a
 * dialog whose input is stored on the camera before play is retried. onResume starts the player,
 * onPause stops it and onDestroy releases it, so the player must be assigned before any of these
 * run.
 */
package com.torbenix.module_oblatix.ui.cameravideo

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.app.hubert.guide.model.HighlightOptions
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.dialog.VerifyCodeInput
import com.torbenix.module_oblatix.popup.selectvideolevel.SelectVideoLevelWindow
import com.torbenix.module_oblatix.ui.cameralist.CameraListActivity
import com.torbenix.module_oblatix.ui.floating.FloatingService
import com.torbenix.module_oblatix.ui.playback.PlaybackActivity
import com.torbenix.module_oblatix.util.BitmapUtil
import com.torbenix.module_oblatix.util.ServiceUtil
import com.orhanobut.logger.Logger
import com.videogo.errorlayer.ErrorInfo
import com.videogo.openapi.EZConstants
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import com.videogo.util.SDCardUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.AESUtils
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.ToastUtils

/**
 * Lets PermissionsDispatcher supply openTalkWithPermissionCheck and the permission-result routing
 * used below, driven by the NeedsPermission and OnPermissionDenied methods.
 */
@RuntimePermissions
class CameraVideoActivity : BaseViewModelActivity<CameraVideoViewModel>() {

    /**
     * Request code used when opening the overlay-permission settings screen, and matched again in
     * onActivityResult when that screen returns.
     */
    val REQUEST_FLOAT_PERMISSION = 1000

    /**
     * Read from the "camera" extra in preInitView; its deviceSerial and channelNo address every
     * SDK call, and its code field holds the verify code in AESUtils-encrypted form.
     */
    lateinit var camera: OblatixCamera

    lateinit var token: String

    private lateinit var selectVideoLevelWindow: SelectVideoLevelWindow

    /**
     * Bound to this camera's serial and channel in initView; the lifecycle callbacks and nearly
     * every button call it, so it must be assigned first.
     */
    private lateinit var player: EZPlayer

    var playCount = 0

    /**
     * Receives the SDK's real-play result messages once it is passed to player.setHandler; it runs
     * on the looper of the thread that constructs the activity.
     */
    internal val mHandler =
        Handler(Looper.myLooper()!!) { msg ->
            when (msg.what) {
                // Success hides the loading view and flips the play button to its playing state,
                // which is the only place a started stream is marked as playing.
                EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_SUCCESS -> {
                    findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
                    setPlayStatus(true)
                }
                EZConstants.EZRealPlayConstants.MSG_REALPLAY_PLAY_FAIL -> {
                    findViewById<LinearLayout>(R.id.ll_loading).visibility = View.GONE
                    setPlayStatus(false)
                    // Only an ErrorInfo whose errorCode is 400035 or 400036 opens the verify-code
                    // dialog; any other failure, or a message object that is not an ErrorInfo,
                    // only resets the button.
                    if ((msg.obj as? ErrorInfo)?.errorCode in listOf(400035, 400036)) verifyCodeInputDialog?.show()
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which adds nothing
            // for this plain Handler.
            false
        }

    /**
     * Set to true once the user has submitted a code through the verify-code dialog.
     */
    var updateCode = false

    /**
     * Built in initView; shown from mHandler on the verify-code failure.
     */
    var verifyCodeInputDialog: AlertDialog? = null

    /**
     * Target file of the current local recording, set when recording starts and read by
     * stopRealPlayRecord to hand the finished file to BitmapUtil.saveVideo.
     */
    private var path: String? = null

    /**
     * Decides whether the record button starts or stops a recording.
     */
    private var isRecording = false//是否正在录像

    /**
     * Counter shown in the recording banner, advanced once per tick by recordingHandler and reset
     * to 0 on each record-button press.
     */
    private var recordingTime = 0

    /**
     * White circular outline style applied to each highlighted view in the help guide.
     */
    private lateinit var highlightOptions: HighlightOptions

    override fun getLayoutId() = R.layout.activity_camera_video

    override fun preInitView() {
        // The "camera" extra must be present; the !! throws if the launching intent omits it.
        // initView and playVideo read camera, so it must be set first.
        camera = intent.getParcelableExtra<OblatixCamera>("camera")!!
        Log.d("preInitView: ", camera.toString())
        highlightOptions = HighlightOptions.Builder()
            .setOnHighlightDrewListener { canvas, rectF ->
                val paint = Paint()
                paint.color = Color.WHITE
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 4f
                // Draws a circle inscribed in the highlighted rect's width, e.g. an 80-px-wide
                // rect gets radius 40 around its centre, stroked 4 px wide.
                canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 2, paint)
            }
            .build()
        selectVideoLevelWindow = SelectVideoLevelWindow(this)
    }

    override fun initView() {
        // On submit, the code is stored encrypted on the camera and persisted through the view
        // model, then the player retries with the plain code.
        verifyCodeInputDialog = VerifyCodeInput.VerifyCodeInputDialog(this, object : VerifyCodeInput.VerifyCodeInputListener {
            override fun onInputVerifyCode(code: String) {
                val s = AESUtils.encrypt(code)
                Logger.d(s)
                // Storing the encrypted form keeps the same convention playVideo expects when it
                // later decrypts camera.code.
                camera.code = s
                updateCode = true
                // The empty collect only drives the update flow to run; its result is ignored.
                safeLaunch { viewModel.updateVideoCode(camera).collect {} }
                // The player takes the plain code, while camera.code keeps the encrypted form.
                player.setPlayVerifyCode(code)
                player.startRealPlay()
                // Re-registers mHandler so the retry's success or failure updates the screen the
                // same way as the first attempt.
                player.setHandler(mHandler)
            }
        })

        //关闭悬浮窗视频
        stopService(Intent(this, FloatingService::class.java))

        try {
            // Bound to one device serial and channel; switching cameras needs a new player.
            player = EZOpenSDK.getInstance().createPlayer(camera.deviceSerial, camera.channelNo)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        }

        // Play starts before the surface exists; surfaceCreated hands the holder to the player
        // whenever it becomes ready.
        playVideo()

        val holder = findViewById<SurfaceView>(R.id.sv).holder
        holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                player.setSurfaceHold(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Detaches the surface so the player stops drawing into one that has been
                // destroyed.
                player.setSurfaceHold(null)
            }

            override fun surfaceChanged(holder: SurfaceHolder, i: Int, i2: Int, i3: Int) {

            }
        })

        Log.d("--VIDEO1--", "cameracode" + camera.code)
    }

    /**
     * Chooses how to start play from camera.isEncrypt and camera.code. Case 1: isEncrypt is 1 and
     * no stored code, so the encrypted password is fetched from the view model, decrypted and set
     * before play. Case 2: isEncrypt is 1 with a stored code, which is decrypted locally. Case 3:
     * any other isEncrypt value plays without a code. Each path registers mHandler after
     * startRealPlay.
     */
    private fun playVideo() {
        if (camera.isEncrypt == 1) {
            if (TextUtils.isEmpty(camera.code)) {
                safeLaunch {
                    viewModel.getEncryptedPwd(camera.deviceSerial)
                        .collect { response ->
                            Log.d("--VIDEO1--", "dataObject" + response.dataObject)
                            if (!TextUtils.isEmpty(response.dataObject)) {
                                // Keeps the fetched value encrypted on the camera, so later calls
                                // take the stored-code branch instead of fetching again.
                                camera.code = response.dataObject
                                val s = AESUtils.decrypt(response.dataObject)
                                Log.d("--VIDEO1--", "decrypt******---" + player)
                                player.setPlayVerifyCode(s)
                                player.startRealPlay()
                                player.setHandler(mHandler)
                            } else {
                                // With an empty response, play starts without a verify code, and
                                // its outcome is left to mHandler.
                                player.startRealPlay()
                                player.setHandler(mHandler)
                            }
                        }
                }
            } else {
                Logger.d(camera.code)
                val s = AESUtils.decrypt(camera.code)
                Log.d("--VIDEO--", "解密后：******")
                player.setPlayVerifyCode(s)
                player.startRealPlay()
                player.setHandler(mHandler)
            }
        } else {
            player.startRealPlay()
            player.setHandler(mHandler)
        }
    }

    override fun initData() {}

    override fun bindListener() {
        //视频开始播放和停止
        findViewById<ImageView>(R.id.iv_play_stop).setOnClickListener {
            // Play, sound, quality and full-screen all refuse to act while the floating service
            // runs, because that service is already using the camera. The check is by name string,
            // so it must match FloatingService's class name.
            if (ServiceUtil.isServiceRunning(
                    this@CameraVideoActivity,
                    "com.torbenix.module_oblatix.ui.floating.FloatingService"
                )
            ) {
                ToastUtils.showToast(R.string.video_floating_permission_close_first)
                return@setOnClickListener
            }

            // The button's selected state is the only record of whether the stream plays;
            // setPlayStatus keeps it in sync.
            val isPlaying = findViewById<ImageView>(R.id.iv_play_stop).isSelected
            if (isPlaying) {
                //停止视频
                player.stopRealPlay()
                setPlayStatus(false)
            } else {
                //播放视频
                findViewById<LinearLayout>(R.id.ll_loading).visibility = View.VISIBLE  //显示加载提示
                // Starting only shows the loader; the button flips when mHandler receives the
                // success message.
                player.startRealPlay()
            }
        }

        //点击开启关闭声音
        findViewById<ImageView>(R.id.iv_sound).setOnClickListener {
            if (ServiceUtil.isServiceRunning(
                    this@CameraVideoActivity,
                    "com.torbenix.module_oblatix.ui.floating.FloatingService"
                )
            ) {
                ToastUtils.showToast(R.string.video_floating_permission_close_first)
                return@setOnClickListener
            }

            // As with play, the icon's selected state records whether sound is on.
            val isOpenSound = findViewById<ImageView>(R.id.iv_sound).isSelected

            if (isOpenSound) {
                player.closeSound()        //关闭声音
                setVoiceStatus(false)
                ToastUtils.showToast(R.string.video_sound_close)
            } else {
                player.openSound()         //开启声音
                setVoiceStatus(true)
                ToastUtils.showToast(R.string.video_sound_open)
            }
        }

        //点击更改视频画质
        findViewById<TextView>(R.id.tv_quality).setOnClickListener {
            if (ServiceUtil.isServiceRunning(
                    this@CameraVideoActivity,
                    "com.torbenix.module_oblatix.ui.floating.FloatingService"
                )
            ) {
                ToastUtils.showToast(R.string.video_floating_permission_close_first)
                return@setOnClickListener
            }

            selectVideoLevelWindow.show(it)
        }
        // The popup reports a level of 0, 1 or 2; the SDK calls run in a coroutine off the main
        // thread, and UI changes go back through runOnUiThread.
        selectVideoLevelWindow.setListener { level ->
            //切换视频清晰度
            CoroutineScope(Dispatchers.IO).safeLaunch {
                EZOpenSDK.getInstance()
                    .setVideoLevel(camera.deviceSerial, camera.channelNo, level)

                //切换完成以后需要停止取流，并重新开始取流
                player.stopRealPlay()
                player.startRealPlay()

                //在ui线程中更新文案
                runOnUiThread {
                    // A level outside 0 to 2 leaves the quality label unchanged.
                    when (level) {
                        0 -> {
                            findViewById<TextView>(R.id.tv_quality)
                                .setText(R.string.video_level_0)
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_quality)
                                .setText(R.string.video_level_1)
                        }
                        2 -> {
                            findViewById<TextView>(R.id.tv_quality)
                                .setText(R.string.video_level_2)
                        }
                    }
                }
            }
        }

        //全屏
        findViewById<ImageView>(R.id.iv_full_screen).setOnClickListener {
            if (ServiceUtil.isServiceRunning(
                    this@CameraVideoActivity,
                    "com.torbenix.module_oblatix.ui.floating.FloatingService"
                )
            ) {
                ToastUtils.showToast(R.string.video_floating_permission_close_first)
                return@setOnClickListener
            }

            findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
            // Full screen sets the window flag, stretches the surface over the whole window and
            // forces landscape.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

            val sv = findViewById<SurfaceView>(R.id.sv)
            val lp = sv.layoutParams
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
            findViewById<SurfaceView>(R.id.sv).layoutParams = lp

            // This landscape request is what the back button checks to decide whether it is
            // leaving full screen.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // In landscape, back only restores the portrait layout; otherwise it closes the
            // activity.
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                quitFullScreen()
            } else {
                finish()
            }
        }

        //点击开始对话
        findViewById<ImageView>(R.id.iv_talk).setOnClickListener {
            // Calls openTalk if RECORD_AUDIO is already granted, otherwise requests it and ends in
            // openTalk or deniedTalkPermission.
            openTalkWithPermissionCheck()
        }

        //点击取消对话
        findViewById<LinearLayout>(R.id.ll_cancel_talk).setOnClickListener {
            // Ends the talk session opened by openTalk and hides its panel.
            player.stopVoiceTalk()
            findViewById<RelativeLayout>(R.id.rl_talk).visibility = View.GONE
        }

        //长按说话
        findViewById<ImageView>(R.id.iv_voice).setOnTouchListener { v, event ->
            when (event.action) {
                // Push to talk: while pressed, local sound is muted so the phone does not pick up
                // the camera's audio, and talk status is true so the voice is sent.
                MotionEvent.ACTION_DOWN -> {
                    player.closeSound()
                    player.setVoiceTalkStatus(true)
                    findViewById<ImageView>(R.id.iv_volume).visibility =
                        View.VISIBLE
                    // Consuming ACTION_DOWN is what makes the view receive the later UP or CANCEL,
                    // so the talk status always gets reset.
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_CANCEL -> {
                    player.openSound()
                    player.setVoiceTalkStatus(false)
                    findViewById<ImageView>(R.id.iv_volume).visibility = View.INVISIBLE
                    return@setOnTouchListener true
                }
            }
            // Other actions such as moves are not handled.
            return@setOnTouchListener false
        }

        //点击截图
        findViewById<ImageView>(R.id.iv_screenshot).setOnClickListener {
            onCapturePicBtnClick()
        }

        //点击录像
        findViewById<ImageView>(R.id.iv_video_recording).setOnClickListener {
            onRecordBtnClick()
        }

        //点击上下翻转
        findViewById<ImageView>(R.id.iv_overturn).setOnClickListener {
            // The button stays disabled until the flip request emits or fails, so repeated taps
            // cannot queue several flips; both paths re-enable it.
            it.isClickable = false
            safeLaunch {
                viewModel.setEzDeviceFlip(camera)
                    .catch {
                        findViewById<ImageView>(R.id.iv_overturn).isClickable = true
                    }
                    .collect {
                        ToastUtils.showToast(it.msg)
                        findViewById<ImageView>(R.id.iv_overturn).isClickable = true
                    }
            }
        }

        //点击打开悬浮窗
        findViewById<ImageView>(R.id.iv_floating).setOnClickListener {
            // From API 23 on, drawing over other apps needs the user's overlay grant; older
            // versions go straight to the floating window.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this@CameraVideoActivity)) {
                    ToastUtils.showToast(R.string.video_no_floating_permission)
                    val intent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    // The outcome is handled in onActivityResult under REQUEST_FLOAT_PERMISSION.
                    startActivityForResult(intent, REQUEST_FLOAT_PERMISSION)
                } else {
                    // The camera list is closed through its static reference before this activity
                    // hands over to the floating window.
                    if (CameraListActivity.activityClass.cameraListActivity != null) {
                        CameraListActivity.activityClass.cameraListActivity?.finish()
                    }
                    openFloatingVideo()
                }
            } else {
                //到 6.0 一下了
                if (CameraListActivity.activityClass.cameraListActivity != null) {
                    CameraListActivity.activityClass.cameraListActivity?.finish()
                }
                openFloatingVideo()
            }
        }

        //点击回放
        findViewById<ImageView>(R.id.iv_playback).setOnClickListener {
            val intent = Intent(this@CameraVideoActivity, PlaybackActivity::class.java)
            intent.putExtra("type", 0)
            intent.putExtra("camera", camera)
            startActivity(intent)
        }

        //点击帮助
        findViewById<ImageView>(R.id.iv_question).setOnClickListener {
            // Builds a one-page guide with label "1" and alwaysShow, so it appears on every tap.
            // It circles the talk, snapshot, record, flip and floating buttons and the four
            // pan/tilt cards. Because everywhere-cancel is off, the page closes only through tv_ok
            // in its layout.
            NewbieGuide.with(this@CameraVideoActivity)
                .setLabel("1")
                .alwaysShow(true)
                .addGuidePage(
                    GuidePage.newInstance()
                        .setEverywhereCancelable(false)
                        .addHighLightWithOptions(
                            findViewById<ImageView>(R.id.iv_talk),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .addHighLightWithOptions(
                            findViewById<ImageView>(R.id.iv_screenshot),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .addHighLightWithOptions(
                            findViewById<ImageView>(R.id.iv_video_recording),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .addHighLightWithOptions(
                            findViewById<ImageView>(R.id.iv_overturn),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .addHighLightWithOptions(
                            findViewById<ImageView>(R.id.iv_floating),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .addHighLightWithOptions(
                            findViewById<CardView>(R.id.cv_camera_top),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .addHighLightWithOptions(
                            findViewById<CardView>(R.id.cv_camera_bottom),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .addHighLightWithOptions(
                            findViewById<CardView>(R.id.cv_camera_left),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .addHighLightWithOptions(
                            findViewById<CardView>(R.id.cv_camera_right),
                            HighLight.Shape.CIRCLE,
                            highlightOptions
                        )
                        .setLayoutRes(R.layout.layout_video_guide, R.id.tv_ok)
                )
                .build()
                .show()
        }

        //云台转动
        findViewById<CardView>(R.id.cv_camera_top).setOnTouchListener(ptzTouchListener)
        // One listener serves all four pan/tilt cards and tells them apart by view id.
        findViewById<CardView>(R.id.cv_camera_bottom).setOnTouchListener(ptzTouchListener)
        findViewById<CardView>(R.id.cv_camera_left).setOnTouchListener(ptzTouchListener)
        findViewById<CardView>(R.id.cv_camera_right).setOnTouchListener(ptzTouchListener)
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    fun openTalk() {
        // Talk starts with status false, so no voice is sent until iv_voice is pressed.
        player.startVoiceTalk()
        player.setVoiceTalkStatus(false)
        findViewById<RelativeLayout>(R.id.rl_talk).visibility = View.VISIBLE
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    fun deniedTalkPermission() {
        // Called by PermissionsDispatcher when the user refuses RECORD_AUDIO.
        ToastUtils.showToast("摄像头对话功能需要手机录音权限")
    }

    /**
     * 退出全屏操作
     */
    private fun quitFullScreen() {
        // Undoes the full-screen button: clears the flags, returns the surface to full width and
        // 200 dp high, and goes back to portrait.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        val sv = findViewById<SurfaceView>(R.id.sv)
        val lp = sv.layoutParams
        lp.height = DensityUtil.dp2px(200f)
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT
        findViewById<SurfaceView>(R.id.sv).layoutParams = lp
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * 改变播放按钮的状态
     *
     * @param isPlay true 正在播放  false 已停止播放
     */
    internal fun setPlayStatus(isPlay: Boolean) {
        // The selected state set here is what the play/stop click handler reads to choose between
        // stopping and starting.
        findViewById<ImageView>(R.id.iv_play_stop).isSelected = isPlay
        if (isPlay) {
            findViewById<ImageView>(R.id.iv_play_stop).setImageResource(R.drawable.icon_stop)
        } else {
            findViewById<ImageView>(R.id.iv_play_stop).setImageResource(R.drawable.icon_camera_play)
        }
    }

    /**
     * 更改声音按钮状态
     *
     * @param isSound true 有声音  false 没声音
     */
    internal fun setVoiceStatus(isSound: Boolean) {
        // The selected state set here is what the sound click handler reads to choose between
        // closing and opening sound.
        findViewById<ImageView>(R.id.iv_sound).isSelected = isSound
        if (isSound) {
            findViewById<ImageView>(R.id.iv_sound).setImageResource(R.drawable.icon_volumn)
        } else {
            findViewById<ImageView>(R.id.iv_sound).setImageResource(R.drawable.icon_video_mute)
        }
    }

    /**
     * 云台转动按钮触摸事件
     */
    private val ptzTouchListener = View.OnTouchListener { v, event ->
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                when (v?.id) {
                    R.id.cv_camera_top -> {
                        ptzOptionStart(EZConstants.EZPTZCommand.EZPTZCommandUp)
                    }
                    R.id.cv_camera_bottom -> {
                        ptzOptionStart(EZConstants.EZPTZCommand.EZPTZCommandDown)
                    }
                    R.id.cv_camera_left -> {
                        ptzOptionStart(EZConstants.EZPTZCommand.EZPTZCommandLeft)
                    }
                    R.id.cv_camera_right -> {
                        ptzOptionStart(EZConstants.EZPTZCommand.EZPTZCommandRight)
                    }
                }

            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                when (v?.id) {
                    R.id.cv_camera_top -> {
                        ptzOptionStop(EZConstants.EZPTZCommand.EZPTZCommandUp)
                    }
                    R.id.cv_camera_bottom -> {
                        ptzOptionStop(EZConstants.EZPTZCommand.EZPTZCommandDown)
                    }
                    R.id.cv_camera_left -> {
                        ptzOptionStop(EZConstants.EZPTZCommand.EZPTZCommandLeft)
                    }
                    R.id.cv_camera_right -> {
                        ptzOptionStop(EZConstants.EZPTZCommand.EZPTZCommandRight)
                    }
                }
            }
        }
        return@OnTouchListener true
    }

    /**
     * 云台转动开启
     */
    private fun ptzOptionStart(command: EZConstants.EZPTZCommand) {
        // Each call opens its own coroutine on the IO dispatcher, so the SDK request never blocks
        // the touch handler; the start and stop calls differ only in the action.
        CoroutineScope(Dispatchers.IO).safeLaunch {
            EZOpenSDK.getInstance()
                .controlPTZ(
                    camera.deviceSerial,
                    camera.channelNo,
                    command,
                    EZConstants.EZPTZAction.EZPTZActionSTART,
                    1
                )
        }
    }

    /**
     * 云台转动停止
     */
    private fun ptzOptionStop(command: EZConstants.EZPTZCommand) {
        // Sends the STOP action for the same command, so it must be given the direction that
        // ptzOptionStart began.
        CoroutineScope(Dispatchers.IO).safeLaunch {
            EZOpenSDK.getInstance()
                .controlPTZ(
                    camera.deviceSerial,
                    camera.channelNo,
                    command,
                    EZConstants.EZPTZAction.EZPTZActionSTOP,
                    1
                )
        }
    }

    /**
     * 摄像头视频录像回调
     */
    private val recordingHandler = object : Handler() {
        // Handler() without a looper binds to the thread that builds the activity, so its label
        // updates run there.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each message-1 tick shows the count, then increments it and posts the next tick one
            // second later, so the label reads 0, 1, 2 and so on until the message is removed.
            if (msg.what == 1) {
                findViewById<TextView>(R.id.tv_recording_time).text = recordingTime.toString()
                recordingTime++
                sendEmptyMessageDelayed(1, 1000)
            }
        }
    }

    /**
     * 按录制按钮触发
     */
    private fun onRecordBtnClick() {
        // Acts as a toggle: while recording it stops, otherwise it checks storage and starts.
        // Starting needs a usable SD card and a remaining size of at least 10 * 1024 * 1024
        // (10,485,760); each failed check ends with a toast.
        recordingTime = 0
        if (isRecording) {
            stopRealPlayRecord()
            return
        }
        if (!SDCardUtil.isSDCardUseable()) {
            ToastUtils.showToast(R.string.video_SDCard_disable_use)
            return
        }
        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            ToastUtils.showToast(R.string.video_record_fail_for_memory)
            return
        }
        if (player != null) {
            val date = Date()
            // Recordings go under the app's external files dir; mkdirs also creates the missing
            // parent folders.
            val recordDir = getExternalFilesDir(null)!!.absolutePath + "/EZOpenSDK/Records/"
            val file = File(recordDir)
            if (!file.exists()) {
                file.mkdirs()
            }
            // Each file is named by the current milliseconds, e.g. Records/<millis>.mp4, so
            // presses at different times never share a name.
            path = recordDir + System.currentTimeMillis() + ".mp4"
            if (player.startLocalRecordWithFile(path)) {
                isRecording = true
                findViewById<LinearLayout>(R.id.ll_recording).visibility = View.VISIBLE
                // Starts the ticking at once, so the banner shows 0 as soon as recording begins.
                recordingHandler.sendEmptyMessage(1)
            } else {
                ToastUtils.showToast(R.string.video_record_fail)
            }
        }
    }

    /**
     * 停止实时预览录像的操作
     */
    private fun stopRealPlayRecord() {
        // Runs only while a recording is active, so calling it from onDestroy with nothing
        // recording does nothing.
        if (player != null && isRecording) {
            ToastUtils.showToast(R.string.video_already_saved)
            player.stopLocalRecord()
            recordingTime = 0
            isRecording = false
            findViewById<LinearLayout>(R.id.ll_recording).visibility = View.GONE
            // Removing pending ticks is what stops the counter; without it the handler would keep
            // rescheduling itself.
            recordingHandler.removeMessages(1)
            // The file at path is complete only after stopLocalRecord, so it is handed on last.
            BitmapUtil.saveVideo(this, File(path))
        }
    }

    /**
     * 按截图按钮触发
     */
    private fun onCapturePicBtnClick() {
        // Uses the same storage checks as recording; the capture and the save run on the IO
        // dispatcher.
        if (!SDCardUtil.isSDCardUseable()) {
            ToastUtils.showToast(R.string.video_SDCard_disable_use)
            return
        }
        if (SDCardUtil.getSDCardRemainSize() < 10 * 1024 * 1024) {
            ToastUtils.showToast(R.string.video_record_fail_for_memory)
            return
        }
        if (player != null) {
            CoroutineScope(Dispatchers.IO).safeLaunch {
                val bmp = player.capturePicture()
                if (null == bmp) {
                    // A null capture ends the coroutine silently, with no toast.
                    return@safeLaunch
                }
                try {
                    val storePath = getExternalFilesDir(null)!!.absolutePath + "/EZOpenSDK/CapturePicture/"
                    BitmapUtil.saveCapturePictrue(this@CameraVideoActivity, storePath, bmp)
                    runOnUiThread {
                        ToastUtils.showToast(R.string.video_already_saved)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // The bitmap is recycled whether saving succeeds or throws, so it must not be
                    // used after this block.
                    bmp.recycle()
                }
            }
        }
    }

    /**
     * 保存图片到指定的文件夹
     *
     * @param bmp       图片bitmap信息
     * @param storePath 需要保存文件夹路径
     * @return 是否保存成功
     */
    fun saveImageToGallery(context: Context, bmp: Bitmap, storePath: String): Boolean {
        // 尝试创建保存文件夹
        val appDir = File(storePath)
        // mkdir creates only the last folder, so the parent of storePath must already exist.
        if (!appDir.exists()) {
            appDir.mkdir()
        }

        // 创建保存文件
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val file = File(appDir, fileName)
        // 保存文件
        try {
            val stream = FileOutputStream(file)
            // Writes a JPEG at quality 60; compress's result becomes the return value, while an
            // IOException returns false.
            val isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 60, stream)
            stream.flush()
            stream.close()

            // 获得文件的uri
            val uri = Uri.fromFile(file)
            // 发送广播告知系统相册更新
            val intentBroadcast = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            // The media-scanner broadcast makes the new file show up in gallery apps.
            context.sendBroadcast(intentBroadcast)

            return isSuccess
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 打开悬浮窗视频
     */
    private fun openFloatingVideo() {
        val bl = ServiceUtil.isServiceRunning(
            this,
            "com.torbenix.module_oblatix.ui.floating.FloatingService"
        )
        // Returns early if the service already runs, so a second floating player is never started.
        if (bl) {
            return
        }
        //停止播放
        player.stopPlayback()
        val intent = Intent(this, FloatingService::class.java)
        intent.putExtra("camera", camera)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From API 26 on, a service started from here must be started as a foreground service.
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        // Returns RESULT_OK to the caller and closes, leaving playback to the floating window.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FLOAT_PERMISSION) {
            // Below API 23 the overlay permission screen is never opened, so there is nothing to
            // check.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                return
            }
            // The user may come back without granting, so the permission is checked again before
            // the floating window opens.
            if (!Settings.canDrawOverlays(this)) {
                ToastUtils.showToast(R.string.video_floating_permission_error)
            } else {
                ToastUtils.showToast(R.string.video_floating_permission_success)
                openFloatingVideo()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the grant results to the PermissionsDispatcher routing, which calls openTalk or
        // deniedTalkPermission.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // The stream is restarted each time the activity comes back to the front.
        player.startRealPlay()
    }

    override fun onPause() {
        super.onPause()
        // The stream stops while the activity is hidden; onResume restarts it.
        player.stopRealPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any active recording is finished and saved first, while the player still exists; after
        // release the player must not be used again.
        stopRealPlayRecord()
        //停止实时预览
        player.stopRealPlay()
        //释放
        player.release()
    }
}
