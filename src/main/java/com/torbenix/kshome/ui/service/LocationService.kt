/*
 * Runs a bound service that keeps a high-accuracy AMap location client polling every second and
 * passes fixes to a single registered Callback, throttled by a countdown timer. onCreate first
 * goes foreground on Android O and later, then starts the client. A binder hands the bound
 * component this service so it can call setCallback. The listener, the timer and the isStop and i
 * fields together decide which fixes are forwarded: the first success goes out at once, and later
 * ones only after about 31 timer ticks. onDestroy stops the client and the timer.
 */
package com.torbenix.kshome.ui.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.util.Log

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationListener

class LocationService : Service() {

    /**
     * Returned from every onBind call; its service property is how a bound component reaches
     * setCallback.
     */
    private val mBinder = JWebSocketClientBinder()
    /**
     * Only receiver of forwarded fixes. While it is null, successful fixes are dropped and isStop
     * stays false, so the first fix after setCallback is delivered at once.
     */
    private var callback: Callback? = null

    //声明AMapLocationClient类对象
    private var mLocationClient: AMapLocationClient? = null

    //声明AMapLocationClientOption对象
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Becomes true after the first forwarded fix and is never reset, so every later fix goes
     * through the 31-tick gate.
     */
    var isStop = false
    /**
     * Seconds counted by timer ticks since the last forwarded fix; the listener compares it
     * against 31.
     */
    var i = 0

    //定位回调监听
    private var mLocationListener =
        AMapLocationListener { amapLocation -> // 解析amapLocation获取相应内容。

            if (amapLocation == null) {
                // 无定位结果，不回调
            } else {

                if (amapLocation.errorCode == 0) { // 定位成功回调信息，设置相关消息
                    if (callback != null) {
                        if (!isStop) { //首次定位成功：标记已暂停，重置计时器并回调
                            isStop = true
                            i = 0
                            timer.start()
                            callback!!.getAMapLocation(amapLocation)
                        } else {
                            // Fixes arrive about once a second, so they are dropped until the tick
                            // count reaches 31. For example, a fix at i=30 is ignored, the next
                            // one at i=31 is sent, and then the count and timer restart.
                            if (i >= 31) { //暂停后每隔约30S回调一次
                                timer.cancel()
                                i = 0
                                timer.start()
                                callback!!.getAMapLocation(amapLocation)
                            }
                        }
                    }
                }
            }
        }

    /**
     * 40S倒计时，每秒累加计数
     */
    private var timer: CountDownTimer = object : CountDownTimer(40000,
        1000) {
        override fun onTick(millisUntilFinished: Long) {
            i++
        }

        // Nothing happens when the 40 s run ends. After that many one-second ticks, i keeps a
        // value past 31, so the next fix after expiry is still forwarded and restarts the timer.
        override fun onFinish() {
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onCreate() {
        super.onCreate()
        // The foreground start with its notification is only done from API 26 on; earlier versions
        // run as a plain service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startFG()
        }
        getPosition()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    private fun startFG() {
        val notificationBuilder = NotificationBuilder(this)
        startForeground(8888, notificationBuilder.buildNotification())
    }

    /**
     * 初始化定位
     */
    private fun getPosition() {
        Log.i("OneActivity", "初始化定位")
        mLocationClient = AMapLocationClient(applicationContext)
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        // High-accuracy mode with continuous one-second updates; this interval is what makes the
        // one-second tick count track the time between forwarded fixes.
        mLocationOption!!.locationMode = AMapLocationMode.Hight_Accuracy
        mLocationOption!!.interval = 1000L
        //设置是否只定位一次,默认为false
        mLocationOption!!.isOnceLocation = false
        //设置是否等待最新定位结果，此处为false
        mLocationOption!!.isOnceLocationLatest = false
        //给定位客户端对象设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)
        //设置定位回调监听
        mLocationClient!!.setLocationListener(mLocationListener)
        //启动定位
        mLocationClient!!.startLocation()
    }

    inner class JWebSocketClientBinder : Binder() {
        val service: LocationService
            get() = this@LocationService
    }

    /**
     * The custom getter creates the instance on first read, so the non-null assertion in get()
     * cannot fail.
     */
    class SingletonDemo private constructor() {
        companion object {
            private var instance: SingletonDemo? = null
                get() {
                    if (field == null) {
                        field = SingletonDemo()
                    }
                    return field
                }

            fun get(): SingletonDemo {
                return instance!!
            }
        }
    }

    interface Callback {
        fun getAMapLocation(amapLocation: AMapLocation)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
        if (mLocationClient != null) {
            //停止定位后，本地定位服务并不会被销毁
            mLocationClient!!.stopLocation()
        }
        // Cancelling the timer stops i from counting once the service is gone.
        timer.cancel()
    }
}
