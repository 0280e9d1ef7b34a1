/*
 * Fills a filterable adapter with brands from ACBrandUtil. Tapping a brand expands its code string
 * into codes and resets position to 0. Test sends codes[position] through compareACCode, next
 * advances position, and OK writes the current code into device.model and opens
 * SaveDeviceActivity. Test and OK index into codes, so a brand must be chosen first. A successful
 * save finishes this screen with RESULT_OK.
 */
package com.torbenix.module_device.ui.adddevice.addir.selectacbrand

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.adddevice.addir.selectaccode.SelectACCodeViewModel
import com.torbenix.module_device.ui.adddevice.savedevice.SaveDeviceActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

/**
 * IR air conditioner: pick the brand, then try its codes one by one on the IR host (the AC
 * should switch on at 27 °C); the code that works is kept and the device goes to the save screen.
 */
class SelectAcBrandActivity : BaseViewModelActivity<SelectACCodeViewModel>() {
    lateinit var device: Device
    val REQUEST_SAVE = 1000
    val acBrandRVAdapter = SelectAcBrandRVAdapter()
    private val codes = mutableListOf<Int>()
    private var position = 0

    override fun getLayoutId() = R.layout.activity_select_ac_brand

    override fun preInitView() {
        // The ir_add extra is required; a missing one throws here.
        device = intent.getParcelableExtra("ir_add")!!
    }

    override fun initView() {
        val rv = findViewById<RecyclerView>(R.id.rv_ac_brands)
        rv.layoutManager = NewLinearLayoutManager(this)
        rv.addItemDecoration(LinearItemDecoration(this, 1f, ResourcesCompat.getColor(resources, R.color.grey4, null)))
        rv.adapter = acBrandRVAdapter
    }

    override fun initData() {
        acBrandRVAdapter.addAll(ACBrandUtil().getAirConditionBrands(this))
    }

    override fun bindListener() {
        acBrandRVAdapter.setOnItemClickListener { _, i ->
            val brand = acBrandRVAdapter.getItem(i)
            // "1,5,9-12": single codes and ranges
            codes.clear()
            // For "1,5,9-12" the list becomes 1, 5, 9, 10, 11, 12; spaces around parts are
            // trimmed, and a part that is not a number throws NumberFormatException.
            brand.code.split(",").forEach { part ->
                if (part.contains("-")) {
                    // Destructuring keeps the first two numbers, so "1-2-3" yields 1..2, and a
                    // reversed range such as "12-9" adds nothing.
                    val (s, e) = part.split("-").map { it.trim().toInt() }
                    codes.addAll(s..e)
                } else {
                    codes.add(part.trim().toInt())
                }
            }
            position = 0
            findViewById<LinearLayout>(R.id.ll_code_test).visibility = View.VISIBLE
            showProgress()
        }
        findViewById<EditText>(R.id.et_brand_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                acBrandRVAdapter.filter.filter(s)
            }
        })
        findViewById<TextView>(R.id.tv_test_code).setOnClickListener {
            safeLaunch {
                // Flow errors are shown as a toast instead of cancelling the coroutine; each
                // emitted response shows its msg.
                viewModel.compareACCode(device, codes[position])
                    .catch { ToastUtils.showToast(it.message) }
                    .collect { ToastUtils.showToast(it.msg) }
            }
        }
        findViewById<TextView>(R.id.tv_next_code).setOnClickListener {
            // position stops at the last code, and pressing next there only redraws the label;
            // with three codes it goes 0, 1, 2, 2.
            if (position < codes.size - 1) position++
            showProgress()
        }
        findViewById<TextView>(R.id.tv_code_ok).setOnClickListener {
            // The chosen code is stored as the model string, e.g. code 9 becomes "9".
            device.model = codes[position].toString()
            startActivityForResult(Intent(this, SaveDeviceActivity::class.java).putExtra("device", device), REQUEST_SAVE)
        }
    }

    private fun showProgress() {
        // Shows the 1-based position over the total, e.g. position 0 of 6 codes reads 1/6.
        findViewById<TextView>(R.id.tv_progress).text = "测试按钮（${position + 1}/${codes.size}）"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SAVE) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
