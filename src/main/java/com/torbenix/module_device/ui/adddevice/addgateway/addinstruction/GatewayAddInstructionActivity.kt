/*
 * Shows the setup instructions for the gateway device that arrives in the "gateway_add" extra.
 * initView reads that device, fills the header image and name, and loads two lists: a horizontal
 * list of function entries and a vertical list of operation steps. bindListener wires the buttons:
 * tapping a function entry opens a popup, "next" passes the same device on to
 * GatewaySetWifiActivity for a result, and the tutorial row opens its URL in WebActivity. A
 * RESULT_OK from the Wi-Fi step closes this screen as well.
 */
package com.torbenix.module_device.ui.adddevice.addgateway.addinstruction

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.popup.selectdevice.SelectDevicePopupWindow
import com.torbenix.module_device.ui.adddevice.addgateway.setwifi.GatewaySetWifiActivity
import com.torbenix.module_device.ui.adddevice.addzigbee.AddZigbeeOperationStepsRVAdapter
import com.torbenix.module_device.ui.adddevice.addzigbee.AddZigbeeRVAdapter
import com.gyf.immersionbar.ImmersionBar
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.web.WebActivity
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * 网关配置说明页
 */
class GatewayAddInstructionActivity : BaseActivity<Any>() {

    /**
     * Stays null when the extra is missing; every later read uses a safe call or falls back to an
     * empty string.
     */
    var seriesDevice: SeriesDevice? = null
    /**
     * Request code that lets onActivityResult recognise the return from GatewaySetWifiActivity.
     */
    private val REQUEST_SET_WIFI = 1000

    /**
     * Holds the pieces of seriesDevice.function, one entry per item.
     */
    var rvAdapter = AddZigbeeRVAdapter()

    /**
     * Holds one operation step per line of seriesDevice.desc.
     */
    private val operationRvAdapter = AddZigbeeOperationStepsRVAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_gateway_add_instruction
    }

    override fun initData() {
    }

    override fun initView() {
        seriesDevice = intent.getParcelableExtra("gateway_add")
        ImmersionBar.with(this).statusBarView(findViewById(R.id.status_bar))
            .fitsSystemWindows(false).statusBarColor(android.R.color.transparent).init()
        // The tutorial row is hidden when there is no installPromptUrl, so its click handler is
        // only reachable when a URL exists.
        findViewById<RelativeLayout>(R.id.rv_course).visibility =
            if (seriesDevice?.installPromptUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        // A null image URL becomes an empty string, and the app logo serves as both placeholder
        // and error image.
        ImageLoader.loadImage(
            this,
            findViewById(R.id.iv_device),
            seriesDevice?.rwImgUrl ?: "",
            R.drawable.icon_applogo,
            R.drawable.icon_applogo
        )
        findViewById<TextView>(R.id.tv_device_name).text = seriesDevice?.name ?: ""

        val layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_recycle).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_recycle).addItemDecoration(
            GridItemDecoration(
                this,
                9.5f,
                13.5f, ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
        // Item animations are turned off because the list contents are replaced with
        // notifyDataSetChanged.
        findViewById<RecyclerView>(R.id.rv_recycle).itemAnimator = null
        findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter


        findViewById<RecyclerView>(R.id.rv_operation_steps).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_operation_steps).addItemDecoration(
            LinearItemDecoration(
                this, 10f, ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
        findViewById<RecyclerView>(R.id.rv_operation_steps).itemAnimator = null
        findViewById<RecyclerView>(R.id.rv_operation_steps).adapter = operationRvAdapter

        // Example: a function of "A^&B" becomes the items "A" and "B". Adjacent or trailing
        // delimiters produce empty items.
        if (!seriesDevice?.function.isNullOrEmpty()) {
            rvAdapter.clear()
            // The !! follows the null-or-empty check just above it.
            rvAdapter.addAll(seriesDevice?.function!!.split("^&"))
            rvAdapter.notifyDataSetChanged()
        }
        if (!seriesDevice?.desc.isNullOrEmpty()) {
            operationRvAdapter.clear()
            // Each newline starts a new step, so a trailing newline adds an empty last step.
            operationRvAdapter.addAll(seriesDevice?.desc!!.split("\n"))
            operationRvAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        // The popup uses the tapped entry's text as its title and is anchored to that row's view.
        rvAdapter.setOnItemClickListener { holder, position ->
            with(SelectDevicePopupWindow(this)) {
                setTitle(rvAdapter.getItem(position))
                show(holder.itemView)
            }
        }
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // The code continues only when IdsUtils.isFastClick() returns true; otherwise the tap
            // does nothing.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, GatewaySetWifiActivity::class.java)
                // Sends the same device object under the same extra key that this screen read it
                // from.
                intent.putExtra("gateway_add", seriesDevice)
                startActivityForResult(intent, REQUEST_SET_WIFI)
            }
        }
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rv_course).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                //进入课程详情
                val intent = Intent(this, WebActivity::class.java)
                intent.putExtra(WebActivity.WEB_TITLE, "安装教程")
                intent.putExtra(WebActivity.WEB_URL, seriesDevice?.installPromptUrl ?: "")
                startActivity(intent)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the Wi-Fi request closes this screen. A cancelled or failed Wi-Fi
        // step returns the user here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SET_WIFI) {
                finish()
            }
        }
    }
}
