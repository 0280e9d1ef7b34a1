/*
 * Base activity that wraps each screen in a common title bar. The fixed base layout is set first
 * and the subclass layout is inflated into its container. Then ARouter injection, the status bar,
 * the back button, a reflection-created ViewModel and the subclass hooks run in that order. The
 * title helpers look up the bar's views by id on every call, so they work any time after onCreate
 * has set the base layout.
 */
package pers.dpal.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.immersionbar.ImmersionBar

import java.lang.reflect.ParameterizedType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

import pers.dpal.common.R
import pers.dpal.common.util.BaseUtil

/**
 * Activity 基类
 *  处理了一些公用的逻辑，简化了代码
 */
abstract class BaseTitleActivity<T : ViewModel> : AppCompatActivity(), CoroutineScope by MainScope() {


    /**
     * Assigned in initViewModel. Reading it earlier, or in a subclass that overrides initViewModel
     * without setting it, throws UninitializedPropertyAccessException.
     */
    protected lateinit var viewModel: T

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

    protected open fun preInitView() {

    }

    /**
     * initViewModel
     */
    open fun initViewModel() {
        //利用反射创建，由于需要自动创建ViewModel实例
        val type = this.javaClass.genericSuperclass
                as ParameterizedType
        // Takes the first type argument of the direct superclass. For example, for a class
        // declared as BaseTitleActivity<FooViewModel>, this is FooViewModel's Class. The subclass
        // must extend this class directly with a concrete type, or the cast above or the Class
        // cast below fails.
        val argument = type.actualTypeArguments[0]
        // The provider is scoped to this activity, so the same instance survives configuration
        // changes and is created with the default factory only the first time.
        viewModel = ViewModelProvider(this).get(argument as Class<T>)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_title)
        LayoutInflater.from(this)
                .inflate(getLayoutId(), findViewById(R.id.fl_container))
        ARouter.getInstance().inject(this)
        initBar()
        // Runs after both layouts are in place, since iv_back belongs to the base layout.
        initTitleListener()
        initViewModel()
        preInitView()
        initView()
        initData()
        bindListener()
    }

    open fun initTitleListener() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            BaseUtil.hintKb(this)
            finish()
        }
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

    protected open fun setIvBackGone() {
        findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
    }

    protected open fun setTitleName(stringResId: Int) {
        findViewById<TextView>(R.id.tv_title).setText(stringResId)
    }

    protected open fun getTitleName(): String {
        return findViewById<TextView>(R.id.tv_title).text.toString()
    }

    protected open fun setTitleName(string: String?) {
        findViewById<TextView>(R.id.tv_title).text = string
    }

    /**
     * Sets the icon and also makes it visible. A null listener removes any earlier click handler.
     */
    protected open fun setTitleRight(resId: Int, listener: View.OnClickListener?) {
        findViewById<ImageView>(R.id.iv_right).setImageResource(resId)
        findViewById<ImageView>(R.id.iv_right).setOnClickListener(listener)
        findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE;
    }

    protected open fun setTitleRight2(resId: Int, listener: View.OnClickListener?) {
        findViewById<ImageView>(R.id.iv_right2).setImageResource(resId)
        findViewById<ImageView>(R.id.iv_right2).setOnClickListener(listener)
        findViewById<ImageView>(R.id.iv_right2).visibility = View.VISIBLE;
    }

    /**
     * Shows the right-hand text from a string resource. Pair it with setTitleTvRightClick to react
     * to taps.
     */
    protected open fun setTitleTvRight(res: Int) {
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE;
        findViewById<TextView>(R.id.tv_right).setText(res)
    }


    protected open fun setTitleTvRight2(res: Int) {
        findViewById<TextView>(R.id.tv_right2).visibility = View.VISIBLE;
        findViewById<TextView>(R.id.tv_right2).setText(res)
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    protected open fun setTitleTvRightVisibility(visible: Int) {
        findViewById<TextView>(R.id.tv_right).visibility = visible;
    }

    protected open fun setTitleTvRight2Visibility(visible: Int) {
        findViewById<TextView>(R.id.tv_right2).visibility = visible;
    }


    protected open fun setTitleTvRightClick(listener: View.OnClickListener?) {
        findViewById<TextView>(R.id.tv_right).setOnClickListener(listener)
    }

    protected open fun setTitleTvRight2Click(listener: View.OnClickListener?) {
        findViewById<TextView>(R.id.tv_right2).setOnClickListener(listener)
    }

}
