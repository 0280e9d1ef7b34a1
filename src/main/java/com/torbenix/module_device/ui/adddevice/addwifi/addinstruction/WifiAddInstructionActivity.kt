/*
 * Shows the instruction screen for the Wi-Fi device series passed in the "wifi_add" extra: its
 * image, its name, a horizontal list of function items and a vertical list of operation steps.
 * Next opens WifiSetWifiActivity for a result with the same series, and an OK result from it
 * closes this screen too. Tapping a function item shows a popup titled with that item. The course
 * view opens the install prompt URL in WebActivity.
 */
package com.torbenix.module_device.ui.adddevice.addwifi.addinstruction

import android.content.Intent
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.popup.selectdevice.SelectDevicePopupWindow
import com.torbenix.module_device.ui.adddevice.addwifi.setwifi.WifiSetWifiActivity
import com.torbenix.module_device.ui.adddevice.addzigbee.AddZigbeeOperationStepsRVAdapter
import com.torbenix.module_device.ui.adddevice.addzigbee.AddZigbeeRVAdapter
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_wifi_add_instruction.*

import pers.dpal.common.base.BaseActivity
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.web.WebActivity
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.imageloader.ImageLoader

class WifiAddInstructionActivity : BaseActivity<Any?>() {
    private var seriesDevice: SeriesDevice? = null
    /**
     * Request code that onActivityResult checks to recognise the result from WifiSetWifiActivity.
     */
    private val REQUEST_SET_WIFI = 1000
    var rvAdapter = AddZigbeeRVAdapter()
    private var operationRvAdapter = AddZigbeeOperationStepsRVAdapter()
    override fun getLayoutId() = R.layout.activity_wifi_add_instruction

    override fun initData() {

    }

    override fun initView() {
        // May be null if the extra is missing. Every later use goes through safe calls with
        // empty-string fallbacks, so the screen then shows blank fields.
        seriesDevice = intent.getParcelableExtra("wifi_add")
        ImmersionBar.with(this).statusBarView(findViewById(R.id.status_bar))
            .fitsSystemWindows(false).statusBarColor(android.R.color.transparent).init()
        // The tutorial entry is hidden when there is no install URL, so its click handler only
        // shows up when a link exists.
        rv_course.visibility =
            if (seriesDevice?.installPromptUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        ImageLoader.loadImage(
            this,
            iv_device,
            seriesDevice?.rwImgUrl ?: "",
            R.drawable.icon_applogo,
            R.drawable.icon_applogo
        )
        tv_device_name.text = seriesDevice?.name ?: ""
        val linearLayoutManager =
            LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
            )
        rv_recycle.layoutManager = linearLayoutManager
        rv_recycle.addItemDecoration(
            GridItemDecoration(
                this, 9.5f, 13.5f,
                ResourcesCompat.getColor(
                    resources, android.R.color.transparent, null
                )
            )
        )
        // Turns off item animations for this list.
        rv_recycle.itemAnimator = null
        rv_recycle.adapter = rvAdapter
        val layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        rv_operation_steps.layoutManager = layoutManager
        rv_operation_steps.addItemDecoration(
            LinearItemDecoration(
                this, 10f, ResourcesCompat.getColor(
                    resources, android.R.color.transparent, null
                )
            )
        )
        rv_operation_steps.itemAnimator = null
        rv_operation_steps.adapter = operationRvAdapter
        // Function items are separated by "^&"
        val strFunction = seriesDevice?.function
        // A null or empty function string leaves the adapter unchanged. For example,
        // "Timer^&Remote" becomes two items, "Timer" and "Remote".
        if (strFunction != null && !strFunction.isEmpty()) {
            val splitFunction = strFunction.split("^&")
            rvAdapter.clear()
            rvAdapter.addAll(splitFunction)
            rvAdapter.notifyDataSetChanged()
        }

        val strLinkDesc = seriesDevice?.desc
        if (strLinkDesc != null && !strLinkDesc.isEmpty()) {
            // Each line of desc becomes one step row, so "Power on\nHold button" gives two rows.
            val splitLinkDesc = strLinkDesc.split("\n")
            operationRvAdapter.clear()
            operationRvAdapter.addAll(splitLinkDesc)
            operationRvAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        tv_next.setOnClickListener {
            // The next screen starts only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, WifiSetWifiActivity::class.java)
                intent.putExtra("wifi_add", seriesDevice)
                startActivityForResult(intent, REQUEST_SET_WIFI)
            }
        }
        img_back.setOnClickListener {
            finish()
        }

        rvAdapter.setOnItemClickListener { vh: RecyclerView.ViewHolder, position: Int ->
            val selectDevicePopupWindow = SelectDevicePopupWindow(this@WifiAddInstructionActivity)
            // The popup title is the function string shown at the tapped position.
            selectDevicePopupWindow.setTitle(rvAdapter.getItem(position))
            selectDevicePopupWindow.show(vh.itemView)
        }
        rv_course.setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra(
                    WebActivity.WEB_TITLE,
                    "安装教程"
                )
                intent.putExtra(
                    WebActivity.WEB_URL,
                    seriesDevice?.installPromptUrl ?: ""
                )
                this@WifiAddInstructionActivity.startActivity(
                    intent
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks must pass. A cancelled setup leaves this screen open so the user can try
        // again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SET_WIFI) {
            finish()

        }
    }
}
