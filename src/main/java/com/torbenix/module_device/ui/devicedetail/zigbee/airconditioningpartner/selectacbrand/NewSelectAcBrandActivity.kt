/*
 * Lets the user pick an air-conditioner brand for a device from a searchable list. The brand list
 * comes from ACBrandUtil, and typing in the search box filters the adapter. Tapping a brand opens
 * NewSelectACCodeActivity with that brand and the device. When that screen returns RESULT_OK, this
 * one also finishes with RESULT_OK. Devices of type "RM" get no adapter and no brand data.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.selectacbrand

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import androidx.core.content.res.ResourcesCompat
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.adddevice.addir.selectacbrand.ACBrandUtil
import com.torbenix.module_device.ui.adddevice.addir.selectacbrand.SelectAcBrandRVAdapter
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.activity_new_select_ac_brand.*
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.NewLinearLayoutManager

class NewSelectAcBrandActivity : BaseActivity<Any>() {
    /**
     * Set in preInitView, so that hook must run before initView, initData or any listener reads
     * it, or access throws.
     */
    lateinit var device: Device
    val REQUEST_SELECT_CODE = 1000
    val acBrandRVAdapter = SelectAcBrandRVAdapter()

    override fun getLayoutId() = R.layout.activity_new_select_ac_brand

    override fun preInitView() {
        // getParcelableExtra returns null when the "ir_add" extra is absent, so the !! makes a
        // missing device crash here.
        device = intent.getParcelableExtra("ir_add")!!
    }

    override fun initView() {
        rv_ac_brands.layoutManager = NewLinearLayoutManager(this)
        rv_ac_brands.addItemDecoration(
            LinearItemDecoration(
                this,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )
        // 单独遥控器
        if (device.deviceType != "RM") {
            // RM devices are left without an adapter, so the list shows nothing and search input
            // is ignored for them.
            rv_ac_brands.adapter = acBrandRVAdapter
        }
    }

    override fun initData() {
        // 单独遥控器
        if (device.deviceType != "RM") {
            val brandList = ACBrandUtil().getAirConditionBrands(this)
            acBrandRVAdapter.addAll(brandList)
            acBrandRVAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        // The listener is registered even for RM devices, but it can never fire there because
        // their list has no adapter.
        acBrandRVAdapter.setOnItemClickListener { _, i ->
            val intent = Intent(this, NewSelectACCodeActivity::class.java)
            intent.putExtra(AC_BRAND, acBrandRVAdapter.getItem(i))
            // The cast selects the Parcelable overload of putExtra, so the next screen receives
            // the same device under the same key.
            intent.putExtra("ir_add", device as Parcelable)
            startActivityForResult(intent, REQUEST_SELECT_CODE)
        }

        et_brand_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 单独遥控器
                if (device.deviceType != "RM") {
                    // The whole current text is passed on every change, so the filter always works
                    // from the full query, not from the edit delta.
                    acBrandRVAdapter.filter.filter(s)
                }
            }
        })

        // Returning true for Enter consumes the key so the default editor action does not run.
        // Soft-keyboard actions with a null event return false.
        et_brand_search.setOnEditorActionListener { v, actionId, event ->
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                true
            } else {
                false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the code screen is passed on. A cancel leaves the user on the
        // brand list.
        if (Activity.RESULT_OK == resultCode && requestCode == REQUEST_SELECT_CODE) {
            // Propagates success to whatever started this screen, without any result data.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
