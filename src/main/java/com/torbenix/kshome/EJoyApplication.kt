/*
 * Sets up app-wide services when the application starts and tracks when the app moves between
 * foreground and background. onCreate initializes Bugly with its Beta upgrade settings, starts
 * JPush and JShare only when a stored flag allows it, and registers lifecycle callbacks. These
 * callbacks share activityShowCounts, timer and i: when the app leaves the foreground the
 * per-second timer starts, and on its return a SuccessEvent is posted on EventBus if at least 300
 * ticks have passed. startAlarm separately schedules LocationService to run every 30 seconds.
 */
package com.torbenix.kshome

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment

import cn.jiguang.share.android.api.JShareInterface
import cn.jpush.android.api.JPushInterface

import com.torbenix.kshome.ui.main.MainActivity
import com.torbenix.kshome.ui.service.LocationService
import com.torbenix.module_user.ui.login.LoginActivity
import com.torbenix.module_user.ui.setting.SettingActivity
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.upgrade.UpgradeStateListener

import org.greenrobot.eventbus.EventBus
import pers.dpal.common.app.BaseApplication
import pers.dpal.common.event.SuccessEvent
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

class EJoyApplication : BaseApplication() {

  /**
   * Number of started activities not yet stopped; it reaches 0 only when every activity is
   * stopped, which the callbacks treat as the app being in the background.
   */
  private var activityShowCounts = 0
  /**
   * Seconds counted by timer while the app is in the background; reset to 0 each time the app
   * returns to the foreground.
   */
  var i: Int = 0

  var application: Application? = null

  // 后台计时，每秒加一
  var timer: CountDownTimer = object : CountDownTimer(2073600000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
      i++
    }

    override fun onFinish() {

    }
  }

  override fun onCreate(app: Application) {
    super.onCreate(app)
    application = app

    initBugly(app)

    // JPush and JShare are initialized only when the stored "user_tick" flag is true; otherwise no
    // registration ID is saved.
    if (SPUtil.getBoolean("user_tick", false)) {

      // 调试模式
      JPushInterface.setDebugMode(true)
      JShareInterface.setDebugMode(true)
      // 初始化 JPush
      JPushInterface.init(app)
      // 初始化 JShare
      JShareInterface.init(app)

      val registrationID = JPushInterface.getRegistrationID(app)

      SPUtil.putString("registrationID", registrationID)
    }

    registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

      }

      override fun onActivityStarted(activity: Activity) {
        //如果计数变为1，应用程序从后台进入前台
        if (++activityShowCounts == 1) {
          // The timer is cancelled before i is read so the count stops changing. Example: after
          // 301 ticks in the background i is 301, the event is posted, and i is reset to 0.
          timer.cancel()
          if (i >= 300) {
            // 300 means five minutes spent in the background: the shown home tab reloads.
            EventBus.getDefault().post(SuccessEvent(true))
          }
          i = 0
        }
      }

      override fun onActivityResumed(activity: Activity) {

      }

      override fun onActivityPaused(activity: Activity) {

      }

      override fun onActivityStopped(activity: Activity) {
        //如果计数变为0，则程序切换到后台
        if (--activityShowCounts == 0) {
          // start() runs the countdown from its beginning, so each background stay is counted by a
          // fresh run, while i was cleared on the last return.
          timer.start()
        }
      }

      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

      }

      override fun onActivityDestroyed(activity: Activity) {

      }
    })
  }

  /**
   * All Beta options are assigned before Bugly.init at the end of this method, so they are in
   * place when Bugly starts.
   */
  private fun initBugly(app: Application) {
    /***** Beta高级设置 *****/
    /**
     * true表示app启动自动初始化升级模块；
     * false不好自动初始化
     */
    Beta.autoInit = true
    /**  true表示初始化时自动检查升级
     * false表示不会自动检查升级 ，需要手动调用Beta.checkUpgrade(）方法
     */
    Beta.autoCheckUpgrade = true
    /**  设置升级检查周期*/
    Beta.upgradeCheckPeriod = 0
    /**  延迟3秒加载SDK，单位为：毫秒 */
    Beta.initDelay = (3 * 1000).toLong()

    /** 点击过确认的弹窗在APP下次启动自动检查更新时会再次显示*/
    Beta.showInterruptedStrategy = true

    /**
     * 只允许在以下activity上显示更新弹窗，其他activity上不显示弹窗
     */
    Beta.canShowUpgradeActs.add(LoginActivity::class.java)
    Beta.canShowUpgradeActs.add(MainActivity::class.java)
    Beta.canShowUpgradeActs.add(SettingActivity::class.java)

    /** 设置应用包下载路径*/
    Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    Beta.canShowApkInfo = false

    Beta.upgradeStateListener = object : UpgradeStateListener {
      override fun onUpgrading(isManual: Boolean) {
      }

      override fun onDownloadCompleted(isManual: Boolean) {
      }

      override fun onUpgradeSuccess(isManual: Boolean) {
      }

      override fun onUpgradeFailed(isManual: Boolean) {
      }

      // Only this callback acts: the toast appears when a user-started check finds no newer
      // version, while automatic checks stay silent.
      override fun onUpgradeNoVersion(isManual: Boolean) {
        if (isManual) {
          ToastUtils.showToast("当前已经是最新版本！")
        }
      }
    }

    /**   最后一个参数为调试模式开关*/
    Bugly.init(app, "YOUR_BUGLY_APP_ID", false)

  }

  /**  开启轮询服务*/
  fun startAlarm() {
    // 开启轮询服务
    val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // This local i shadows the field i and only holds the intent for LocationService.
    val i = Intent(this, LocationService::class.java)
    val pendingIntent = PendingIntent.getService(this, 0, i, 0)
    // Cancelling the alarm for the same PendingIntent first drops any schedule from an earlier
    // call before the new one is set.
    alarmManager.cancel(pendingIntent)
    //三十秒轮询一次
    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 30000L, pendingIntent)
  }
}
