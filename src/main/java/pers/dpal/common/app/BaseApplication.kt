/*
 * Starts process-wide services in a fixed order when the app is created. Multidex is installed
 * first, then AppHelper, ARouter, the subclass hook, the module initialisers, the logger adapter
 * and network monitoring. Module initialisers are loaded by class name through reflection, so a
 * module absent from the build is logged and skipped.
 */
package pers.dpal.common.app

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

import pers.dpal.common.util.network.NetWorkMonitor

/**
 * 主工程  Application
 */
open class BaseApplication : Application() {

    /**
     * 需要注册的module
     */
    private val modules = arrayOf(
        "com.torbenix.module_user.UserApplication",
        "com.torbenix.module_device.DeviceApplication"
    )


    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Final so subclasses cannot reorder startup. They hook in through onCreate(app), which runs
     * once ARouter is ready but before any module initialiser.
     */
    final override fun onCreate() {
        super.onCreate()
        AppHelper.init(this)
        ARouter.openLog()
        ARouter.openDebug()
        ARouter.init(this)
        onCreate(this)
        initModuleConfig()
        Logger.addLogAdapter(AndroidLogAdapter())
        NetWorkMonitor.INSTANCE.init(this)
    }

    private fun initModuleConfig() {
        modules.forEach {
            try {
                //反射创建
                // 获取到 Class对象
                val clazz = Class.forName(it)
                // Needs a public no-argument constructor. An instance that does not implement
                // IApplication is still created, then ignored.
                val o1 = clazz.newInstance()
                if (o1 is IApplication) {
                    o1.init(this)
                }
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 子类callback
     */
    open fun onCreate(app: Application) {

    }

}
