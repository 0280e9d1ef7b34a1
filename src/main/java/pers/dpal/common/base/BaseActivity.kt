/*
 * Template base activity. onCreate sets the layout, registers the activity with ActivityManager,
 * injects ARouter extras, then runs the subclass hooks in a fixed order, so views exist before
 * initView and data is set up before listeners are bound. The activity is itself a main-thread
 * coroutine scope. onDestroy dismisses the shared loading dialog and unregisters the activity.
 */
package pers.dpal.common.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import pers.dpal.common.R
import pers.dpal.common.base.manager.ActivityManager
import pers.dpal.common.dialog.CommonLoadingDialog

/**
 * Activity 基类
 *  处理了一些公用的逻辑，简化了代码
 *  [CoroutineScope]
 */
abstract class BaseActivity<T> : AppCompatActivity(), CoroutineScope by MainScope() {

    /**
     * Activity 的参数
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化初始化数据
     */
    protected abstract fun initData()

    /**
     *  初始化 View
     */
    protected abstract fun initView()

    /**
     *  对应的监听事件, 进行绑定 事件
     */
    protected abstract fun bindListener()

    protected open fun preInitView(){

    };

    /**
     * initViewModel
     */
    open fun initViewModel() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ActivityManager.getInstance().addActivity(this)
        // Fills the route-injected fields, so it runs before every hook that might read them.
        ARouter.getInstance().inject(this)
        initBar()
        initViewModel()
        preInitView()
        initView()
        initData()
        bindListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {

    }

    open fun initBar() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true, 0.2F)
            .init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // CommonLoadingDialog is reached statically, so it is dismissed here to keep it from
        // outliving the activity that showed it.
        if (CommonLoadingDialog.isShowing()) CommonLoadingDialog.dismiss()
        ActivityManager.getInstance().removeActivity(this)
    }
}
