/*
 * A minimal web page screen. initView reads the title and url extras, initData shows the title and
 * loads the url into wv with default WebView settings, and the back button closes the activity.
 */
package pers.dpal.common.base.web

import android.widget.TextView

import kotlinx.android.synthetic.main.activity_web.*

import pers.dpal.common.R
import pers.dpal.common.base.BaseActivity

class OldWebActivity : BaseActivity<Any>() {

    private var title: String? = null
    private var url: String? = null

    /**
     * These are the keys that callers must put in the starting intent.
     */
    companion object {
        val WEB_TITLE = "title"
        val WEB_URL = "url"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        title = intent.getStringExtra(WEB_TITLE)
        url = intent.getStringExtra(WEB_URL)
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_web_title).text = title
        // When no url extra was given, the page stays blank.
        if (url != null) {
            wv.loadUrl(url!!)
        }
    }


    override fun bindListener() {
        //用户返回
        iv_back.setOnClickListener {
            finish()
        }

    }
}
