/*
 * Shows a web page named by intent extras in a WebView, with a title bar, a back button, a WeChat
 * share button and an area for full-screen video. initView copies the extras into fields, which
 * initData then uses for the title and the page load, and share uses for the share text; initView
 * therefore has to run before both. bindListener replaces the WebView clients that initData
 * installs. The custom-view callbacks move a video into fl_video and force landscape, while
 * onConfigurationChanged shows or hides the status bar and rl_layout for each orientation.
 * onDestroy wipes cookies and tears the WebView down.
 */
package pers.dpal.common.base.web

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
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
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import kotlinx.android.synthetic.main.activity_new_web.*

import pers.dpal.common.R
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.dialog.ShareDialog
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.util.WxShareUtils

class NewWebActivity : BaseActivity<Any>() {

    /**
     * Each of these is null when the matching extra was not supplied.
     */
    private var title: String? = null
    private var url: String? = null
    private var content: String? = null
    private var iconUrl: String? = null

    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * These are the extra keys that callers must use when starting this activity.
     */
    companion object {
        val WEB_TITLE = "title"
        val WEB_URL = "url"
        val WEB_CONTENT = "content"
        val WEB_ICONURL = "iconUrl"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_web
    }

    override fun initView() {
        title = intent.getStringExtra(WEB_TITLE)
        url = intent.getStringExtra(WEB_URL)
        content = intent.getStringExtra(WEB_CONTENT)
        iconUrl = intent.getStringExtra(WEB_ICONURL)
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_web_title).text = title
        // With this cache mode, a cached copy is used whenever one exists, even if it has expired;
        // the network is used only otherwise.
        wv.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        wv.settings.apply {
            builtInZoomControls = true
            pluginState = WebSettings.PluginState.ON
            useWideViewPort = true//将图片调整到适合webView的大小
            loadWithOverviewMode = true // 缩放至屏幕的大小
            useWideViewPort = true// 缩放比例适
            savePassword = true
            saveFormData = true
            javaScriptEnabled = true
            domStorageEnabled = true
            loadsImagesAutomatically = true
            setSupportMultipleWindows(false)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        // These default clients are overwritten in bindListener.
        wv.webChromeClient = WebChromeClient()
        wv.webViewClient = WebViewClient()

        // The mixed-content setting exists only from API 21. Compatibility mode lets an HTTPS page
        // load some HTTP resources, following WebView's own rules.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // When no url extra was passed, nothing is loaded and the WebView stays blank.
        if (url != null) {
            wv.loadUrl(url!!)
        }
    }


    override fun bindListener() {
        //用户返回
        iv_back.setOnClickListener {
            finish()
        }

        //shouldOverrideUrlLoading：拦截 url 跳转,在里边添加点击链接跳转或者操作
        wv.webViewClient = object : WebViewClient() {
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let {
                    wv.loadUrl(it)
                }
                return false
            }
        }

        //证书错误时取消加载
        wv.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(
                view: WebView?, handler: SslErrorHandler,
                error: SslError?
            ) {
                // Cancelling stops the page load without any prompt to the user.
                handler.cancel()
            }

        }
        //分享
        img_share.setOnClickListener {
            share()
        }

        //做视频播放使用
        wv!!.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                if (mCustomView != null) {
                    callback?.onCustomViewHidden()
                    return
                }
                mCustomView = view
                mCustomView?.visibility = View.VISIBLE
                mCustomViewCallback = callback
                // The player view is placed in fl_video and brought above the page. The forced
                // landscape then triggers the landscape branch of onConfigurationChanged, if this
                // activity handles orientation changes itself.
                fl_video!!.addView(mCustomView)
                fl_video!!.visibility = View.VISIBLE
                fl_video!!.bringToFront()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            override fun onHideCustomView() {
                super.onHideCustomView()
                // If no custom view is showing, such as on a repeated hide, there is nothing to
                // undo.
                if (mCustomView == null) {
                    return
                }
                mCustomView!!.visibility = View.GONE
                fl_video!!.removeView(mCustomView)
                mCustomView = null
                fl_video!!.visibility = View.GONE
                // Any exception from the callback is swallowed so that the orientation below is
                // still restored.
                try {
                    mCustomViewCallback?.onCustomViewHidden()
                } catch (e: Exception) {
                }

                // UNSPECIFIED hands the choice of orientation back to the system.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    /**
     * Opens ShareDialog. Its negative listener loads iconUrl as a bitmap with Glide and then
     * shares url, title and content through WxShareUtils. If the image fails to load, the page is
     * shared with no thumbnail (null); either way, the dialog is dismissed first.
     */
    fun share() {
        val dialog = ShareDialog()

        dialog.setNegativeListener {
            Glide.with(dialog).asBitmap().load(iconUrl).into(object : SimpleTarget<Bitmap>() {
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    dialog.dismiss()
                    WxShareUtils.shareWeb(
                        dialog.context,
                        "YOUR_WX_APP_ID",
                        url,
                        title,
                        content,
                        null
                    )
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    dialog.dismiss()
                    //图片过大时缩放到100x100
                    var bitmap: Bitmap? = if (resource.height > 100 && resource.width > 100) {
                        Bitmap.createScaledBitmap(resource, 100, 100, true)
                    } else {
                        resource
                    }
                    //分享之前必须判断
                    if (bitmap == null) {
                        ToastUtils.showToast("获取分享图片失败")
                    } else {
                        WxShareUtils.shareWeb(
                            dialog.context,
                            "YOUR_WX_APP_ID",
                            url,
                            title,
                            content,
                            bitmap
                        )
                    }
                }
            })
        }

        dialog.show(supportFragmentManager, "weiXin")
    }

    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // Portrait shows the status bar and rl_layout again, and landscape hides both so a video
        // fills the screen. Any other orientation value leaves the window unchanged.
        when (config.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)//显示状态栏
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                rl_layout.visibility = View.VISIBLE
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)//隐藏状态栏
                rl_layout.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // CookieManager is one app-wide instance, so this removes every WebView cookie in the app,
        // not only this page's.
        CookieSyncManager.createInstance(this)  //Create a singleton CookieSyncManager within a context
        val cookieManager = CookieManager.getInstance() // the singleton CookieManager instance
        cookieManager.removeAllCookie()// Removes all cookies.
        CookieSyncManager.getInstance().sync() // forces sync manager to sync now
        // The chrome client is detached, JavaScript is disabled, and the cache is cleared
        // including disk files before the WebView is destroyed. wv must not be touched after
        // destroy.
        wv.webChromeClient = null
        wv.settings.javaScriptEnabled = false
        wv.clearCache(true)
        wv.destroy()
    }
}
