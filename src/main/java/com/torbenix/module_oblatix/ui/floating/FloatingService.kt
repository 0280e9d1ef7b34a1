/*
 * Runs as a started service that draws one floating window and plays a camera's live stream in it.
 * onStartCommand moves the service to the foreground, then builds the window and player once. The
 * surface callback hands the drawing surface to the player as it appears and goes. onDestroy stops
 * and releases the player and removes the window, whether the close button or an outside stop ends
 * the service.
 */
package com.torbenix.module_oblatix.ui.floating

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import com.torbenix.module_oblatix.R
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.EZPlayer
import pers.dpal.common.util.AESUtils

/**
 * Plays a camera's live view (extra camera) in a small window over other apps until closed or stopped.
 */
class FloatingService : Service() {

    private var floatView: View? = null
    private var player: EZPlayer? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(NotificationChannel("floating_video", getString(R.string.video_floating), NotificationManager.IMPORTANCE_LOW))
            // From Android 8 the service runs in the foreground under a low-importance
            // notification, whose channel must exist before the notification is posted; earlier
            // versions skip both.
            startForeground(1, Notification.Builder(this, "floating_video").setContentTitle(getString(R.string.video_floating))
                .setSmallIcon(R.drawable.icon_camera_play).build())
        }
        // No intent or no camera extra ends the call without a window; START_NOT_STICKY keeps the
        // system from recreating the service after it is killed.
        val camera = intent?.getParcelableExtra<OblatixCamera>("camera") ?: return START_NOT_STICKY
        // A later start while a window is showing is ignored, so the first camera keeps playing.
        if (floatView == null) show(camera)
        return START_NOT_STICKY
    }

    private fun show(camera: OblatixCamera) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_floating_video, null)
        // The window is half the screen width wide and 9/16 of that high: on a 1080 px wide
        // screen, 540 by 303 px.
        val params = WindowManager.LayoutParams(
            resources.displayMetrics.widthPixels / 2, resources.displayMetrics.widthPixels * 9 / 32,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        )
        // Pinned to the top-right corner, and FLAG_NOT_FOCUSABLE leaves key input to the app
        // underneath.
        params.gravity = Gravity.END or Gravity.TOP
        (getSystemService(WINDOW_SERVICE) as WindowManager).addView(view, params)
        floatView = view
        view.findViewById<View>(R.id.iv_close).setOnClickListener { stopSelf() }
        val p = EZOpenSDK.getInstance().createPlayer(camera.deviceSerial, camera.channelNo)
        player = p
        view.findViewById<SurfaceView>(R.id.sv).holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                p.setSurfaceHold(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                p.setSurfaceHold(null)
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        })
        // The stored code is decrypted before use, and it is set only for cameras marked encrypted
        // (1) that have a code.
        if (camera.isEncrypt == 1 && !TextUtils.isEmpty(camera.code)) p.setPlayVerifyCode(AESUtils.decrypt(camera.code))
        p.startRealPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.stopRealPlay()
        player?.release()
        floatView?.let { (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it) }
        floatView = null
    }
}
