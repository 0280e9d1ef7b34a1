/*
 * Shows the gateways found by a network search, lets the user pick one and passes it to the save
 * screen. Each search result from SearchGatewayUtil is appended to listGateway, which is
 * de-duplicated and copied into the adapter on the UI thread. A coroutine timer moves the progress
 * bar and then switches to the retry view. The adapter's select index, reset to -1 when a search
 * stops, decides whether Next can proceed. A RESULT_OK from the save screen is passed back to this
 * activity's caller.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.searchgateway

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addgateway.savegateway.SaveGatewayActivity
import com.torbenix.module_device.util.searchgateway.SearchGatewayUtil
import com.torbenix.service_device.db.entity.Gateway

import java.util.Locale

import kotlinx.android.synthetic.main.activity_search_gateway.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

/**
 * 搜索网关mac地址
 */
class SearchGatewayActivity : BaseViewModelActivity<SearchGatewayViewModel>() {

    /**
     * Static holder that initView fills with the current instance, so other code can reach this
     * activity.
     */
    class activityClass {
        companion object {
            var searchGatewayActivity: SearchGatewayActivity? = null
        }
    }

    /**
     * Handle of the running progress timer, so stopping a search or destroying the activity can
     * cancel it.
     */
    var goTimeJob: Job? = null

    val REQUEST_SAVE_GATEWAY = 1000

    val rvAdapter = GatewayMacRVAdapter()

    /**
     * Every result received since the activity started; it is never cleared when a new search
     * starts, so old gateways reappear with the next result.
     */
    var listGateway: ArrayList<Gateway> = ArrayList()

    override fun getLayoutId(): Int = R.layout.activity_search_gateway


    override fun initData() {
        SearchGatewayUtil.INSTANCE.startSearch()
        // The callback's second argument is ignored; the uppercased MACs take part in Gateway
        // equality when de-duplicating.
        SearchGatewayUtil.INSTANCE.searchListener = { ip, _, wifiMac, zigbeeMac ->
            val gateway = Gateway(
                "",
                zigbeeMac = zigbeeMac.toUpperCase(Locale.ROOT),
                wifiMac = wifiMac.toUpperCase(Locale.getDefault()),
                wifiIp = ip)
            runOnUiThread {
                // The adapter is rebuilt from the whole list on each result rather than appending
                // one item, so repeated announcements of one gateway show only once.
                listGateway.add(gateway)
                rvAdapter.clear()
                val allData = removeDuplicate(listGateway)
                rvAdapter.addAll(allData)
                rvAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * 利用HashSet不能添加重复元素的特性
     *
     * @param list 网关列表
     * @return 去除重复元素后的同一列表
     */
    private fun removeDuplicate(list: MutableList<Gateway>): List<Gateway> {
        // Deduplication relies on Gateway's equals/hashCode; the LinkedHashSet keeps the original
        // arrival order, so existing list positions stay put after each new result.
        val snames: MutableSet<Gateway> = LinkedHashSet<Gateway>(list)
        // The source list is rewritten in place, so listGateway itself stays free of duplicates
        // and does not grow with repeats.
        list.clear()
        list.addAll(snames.toMutableList())
        return list
    }

    override fun initView() {
        activityClass.searchGatewayActivity = this
        rv_gateway_wifi_mac.layoutManager = NewLinearLayoutManager(this)
        rv_gateway_wifi_mac.addItemDecoration(LinearItemDecoration(this,
            DensityUtil.dp2pxF(10f),
            color = ResourcesCompat.getColor(resources, android.R.color.transparent, null)))
        rv_gateway_wifi_mac.adapter = rvAdapter
        // Starts the progress timer and clears the list; initData has already started the search
        // itself.
        startSearchGateway()
        val spannableString =
            SpannableString("没有找到你想要的网关mac？点击重试")
        // Makes only the last two characters clickable: the text has 18 characters and the span
        // covers indices 16 to 18. Tapping it stops the current search, shows the list again and
        // starts a fresh search.
        val click = object : ClickableSpan() {
            override fun onClick(widget: View) {
                avoidHintColor(widget)
                stopSearchGateway()
                progress_bar.visibility = View.VISIBLE
                rv_gateway_wifi_mac.visibility = View.VISIBLE
                ll_retry.visibility = View.GONE
                startRetry()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                //设置文字颜色
                ds.color = ContextCompat.getColor(this@SearchGatewayActivity, R.color.app_color)
                // 去掉下划线
                ds.isUnderlineText = false
                // Sets the tap highlight to green on each redraw; avoidHintColor replaces it with
                // transparent when the span is clicked.
                retry.highlightColor = resources.getColor(R.color.green9)
                ds.clearShadowLayer()
            }
        }

        //设置部分文字点击事件
        spannableString.setSpan(click, 16, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        retry.text = spannableString
        //设置可点击
        retry.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun avoidHintColor(view: View) {
        //去掉点击时的高亮颜色
        retry.highlightColor = resources.getColor(android.R.color.transparent)
    }

    override fun bindListener() {
        // Stores the tapped row as the selection and redraws all rows so the old highlight is
        // cleared.
        rvAdapter.setOnItemClickListener { _, position ->
            rvAdapter.select = position
            rvAdapter.notifyDataSetChanged()
        }
        tv_research.setOnClickListener {
            progress_bar.visibility = View.VISIBLE
            rv_gateway_wifi_mac.visibility = View.VISIBLE
            ll_retry.visibility = View.GONE
            startSearchGateway()
        }
        tv_next.setOnClickListener {
            // A negative select means nothing is chosen, for example after stopSearchGateway reset
            // it to -1.
            if (rvAdapter.select < 0) {
                ToastUtils.showToast(R.string.search_gateway_mac_error)
                return@setOnClickListener
            }
            val toSaveGateway = Intent(this@SearchGatewayActivity, SaveGatewayActivity::class.java)
            val gateway = rvAdapter.getItem(rvAdapter.select)
            //图片文件名(不含扩展名)作为网关的prodId

            val seriesDevice: SeriesDevice? = intent.getParcelableExtra("gateway_add")
            // Derives prodId from the image file name, for example ".../img/gw01.png" gives
            // "gw01". The intent must carry a SeriesDevice under "gateway_add" with a non-null
            // imgUrl.
            val imgUrlArrays =
                seriesDevice?.imgUrl!!.split("/").last().split(".")

            gateway.imgUrl = seriesDevice?.imgUrl
            gateway.name = seriesDevice!!.name
            gateway.prodId = imgUrlArrays[0]
            toSaveGateway.putExtra("gateway", gateway)
            // The search stops only after the save screen is launched; the request code is matched
            // in onActivityResult.
            startActivityForResult(toSaveGateway, REQUEST_SAVE_GATEWAY)
            stopSearchGateway()
        }

    }

    /**
     * 开始搜索网关mac
     */
    private fun startSearchGateway() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        SearchGatewayUtil.INSTANCE.startSearch()
        goTime()
    }

    private fun startRetry() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        SearchGatewayUtil.INSTANCE.startSearch()
        goTime()
    }

    /**
     * Resets the selection and progress, halts the network search and timer, then shows the retry
     * view.
     */
    private fun stopSearchGateway() {
        rvAdapter.select = -1
        progress_bar.progress = 0
        SearchGatewayUtil.INSTANCE.stopSearch()
        goTimeJob?.cancel()
        showRetry()
    }

    /**
     * Counts from 1 to 101 at one-second steps, so a search with no user action lasts about 101
     * seconds before the retry view appears. The search itself keeps running.
     */
    private fun goTime() {
        goTimeJob = safeLaunch {
            var i = 0
            while (i <= 100) {
                i++
                progress_bar.progress = i
                delay(1000)
            }
            showRetry()
        }
    }

    /**
     * 显示重试界面
     */
    private fun showRetry() {
        progress_bar.visibility = View.GONE
        rv_gateway_wifi_mac.visibility = View.GONE
        ll_retry.visibility = View.VISIBLE
    }

    /**
     * Stops the search and timer before the activity is torn down, so no callback or tick touches
     * destroyed views.
     */
    override fun onDestroy() {
        SearchGatewayUtil.INSTANCE.stopSearch()
        goTimeJob?.cancel()
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful save closes this screen too and reports RESULT_OK to the screen that opened
        // it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SAVE_GATEWAY) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


}
