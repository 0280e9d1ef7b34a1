/*
 * Shows one web page inside an activity, with the title and address taken from intent extras in
 * initView, then applied and loaded in initData. bindListener wires the back button, the page
 * clients and a chrome client. The chrome client moves any custom view the page supplies (such as
 * fullscreen video) into fl_video and requests landscape, and hiding it undoes both.
 * onConfigurationChanged toggles the fullscreen window flags and rl_layout to match the
 * orientation. onDestroy removes all cookies and the cache before destroying the page.
 */
package pers.dpal.common.base.web

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.android.synthetic.main.activity_web.*
import pers.dpal.common.R
import pers.dpal.common.base.BaseActivity

class WebActivity : BaseActivity<Any>() {
    companion object {
        /**
         * Intent extra keys that a caller fills with the page title and the address before
         * starting this activity.
         */
        val WEB_TITLE = "title"
        val WEB_URL = "url"
    }

    /**
     * Each field stays null when the starting intent lacks its extra; initData reads both, so
     * initView has to fill them first.
     */
    private var title: String? = null
    private var url: String? = null

    override fun getLayoutId() = R.layout.activity_web

    /**
     * The page-supplied custom view and its callback while that view is shown in fl_video; a
     * non-null mCustomView means one is already on screen.
     */
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    private var mCustomView: View? = null

    override fun initView() {
        title = intent.getStringExtra(WEB_TITLE)
        url = intent.getStringExtra(WEB_URL)
    }

    override fun initData() {
        tv_web_title.text = title
        // LOAD_CACHE_ELSE_NETWORK uses any cached copy, even a stale one, and goes to the network
        // only when nothing is cached.
        wv.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        //设置是否显示缩放控钮
        wv.settings.builtInZoomControls = true
        wv.settings.pluginState = WebSettings.PluginState.ON
        // Wide viewport together with overview mode lays the page out at its declared width, then
        // zooms out so that width fits the screen.
        wv.settings.useWideViewPort = true
        wv.settings.loadWithOverviewMode = true
        wv.settings.useWideViewPort = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page pull in some insecure subresources; the setter
            // only exists from API 21, hence the version check.
            wv.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        wv.settings.savePassword = true
        //是否保存表单数据
        wv.settings.saveFormData = true
        //是否允许执行js
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true

        wv.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        wv.settings.loadsImagesAutomatically = true

        //是否支持多窗口
        wv.settings.setSupportMultipleWindows(false)
        //设置webChromeClient对象
        wv.webChromeClient = WebChromeClient()
        wv.webViewClient = WebViewClient()
        // With no url extra nothing is loaded, and the page area stays empty.
        url?.let {
            wv.loadUrl(it)
        }
    }

    override fun bindListener() {
        //返回键
        iv_back.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    //关闭当前
                    this@WebActivity.finish()
                }
            }
        )

        //跳转监听
        wv.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                url?.let {
                    wv.loadUrl(it)
                }
                return false
            }
        }

        wv.webViewClient = object : WebViewClient() {
            // Cancelling the handler stops loading whenever the certificate check fails, rather
            // than proceeding to the page.
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler,
                error: SslError?
            ) {
                // 证书校验失败时中止加载
                handler.cancel()
            }
        }

        wv.webChromeClient = object : WebChromeClient() {
            // The super call runs first; if a custom view is already showing, the new one is
            // turned away at once through its callback, so fl_video holds at most one.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                if (mCustomView != null) {
                    callback?.onCustomViewHidden()
                    return
                }
                mCustomView = view
                mCustomView?.visibility = View.VISIBLE
                mCustomViewCallback = callback
                // Adding the view to fl_video and bringing it to the front lays it over the page;
                // the landscape request makes onConfigurationChanged hide rl_layout and go
                // fullscreen once that change reaches it.
                fl_video.addView(mCustomView)
                fl_video.visibility = View.VISIBLE
                fl_video.bringToFront()
                this@WebActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE //横屏

            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                // Returns early when nothing is showing, so a repeated hide does nothing.
                if (mCustomView == null) {
                    return
                }
                mCustomView!!.visibility = View.GONE
                fl_video.removeView(mCustomView)
                mCustomView = null
                fl_video.visibility = View.GONE
                // Any exception from the callback is swallowed, so the orientation below is still
                // released.
                try {
                    mCustomViewCallback?.onCustomViewHidden()
                } catch (e: Exception) {
                }
                // UNSPECIFIED hands the choice of orientation back to the system after the forced
                // landscape.
                this@WebActivity.requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }

        }

    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // Orientations other than these two leave the window flags and rl_layout as they were.
        when (config.orientation) {
            //横屏
            Configuration.ORIENTATION_LANDSCAPE -> {
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                this.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                rl_layout.visibility = View.GONE
            }
            //竖屏
            Configuration.ORIENTATION_PORTRAIT -> {
                this.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                this.window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                rl_layout.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // CookieSyncManager.getInstance throws unless createInstance has run, so the instance is
        // created first, and sync flushes the cookie removal.
        CookieSyncManager.createInstance(this)
        CookieManager.getInstance().removeAllCookie()
        CookieSyncManager.getInstance().sync()
        // The chrome client is detached and JavaScript is turned off before destroy, so the page
        // no longer drives the activity while it is torn down.
        wv.webChromeClient = null
        wv.settings.javaScriptEnabled = false
        // Passing true also deletes the cache files on disk, not only the in-memory cache.
        wv.clearCache(true);
        wv.destroy()
    }

}
