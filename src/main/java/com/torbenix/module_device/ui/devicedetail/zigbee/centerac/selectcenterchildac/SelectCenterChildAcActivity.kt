/*
 * Lets the user pick child air-conditioner slots to add to a central unit. Slots already assigned
 * arrive in the intent and are left out of the list. The title bar's right text submits every
 * checked row to the view model. Row clicks and the all-check icon both change the isCheck flags
 * held in the adapter's items, and the submit handler reads those flags back.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.centerac.selectcenterchildac

import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.CenterChildAc
import com.torbenix.module_device.ui.devicedetail.zigbee.centerac.CenterAcViewModel
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.widget.titlebar.TitleBar

class SelectCenterChildAcActivity: BaseViewModelActivity<CenterAcViewModel>() {

    lateinit var deviceId: String

    /**
     * Codes of slots already assigned, which initData skips, so it must be filled first.
     */
    lateinit var selectedNumbers: ArrayList<String>

    private val selectChildRVAdapter = SelectCenterChildAcRVAdapter()

    override fun getLayoutId(): Int = R.layout.activity_select_center_child_ac

    override fun preInitView() {
        deviceId = intent.getStringExtra("center_ac_id") ?: ""
        selectedNumbers = intent.getStringArrayListExtra("child_acs") ?: arrayListOf()
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_child_ac).layoutManager = NewLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_child_ac).addItemDecoration(LinearItemDecoration(this, 1F, ResourcesCompat.getColor(resources, R.color.grey4, null)))
        findViewById<RecyclerView>(R.id.rv_child_ac).adapter = selectChildRVAdapter
        findViewById<RecyclerView>(R.id.rv_child_ac).itemAnimator = null
    }

    override fun initData() {
        val acs = arrayListOf<CheckWrapped<CenterChildAc>>()
        var i = 0
        // Runs for i from 0 through 0x3f, which makes 64 slots.
        while (i <= 0x3f) {
            val ac = CenterChildAc()
            // The group digit i/16+1 is padded with a 0, then comes 0 and the hex of i%16, so i=0
            // gives 0100, i=15 gives 010f and i=17 gives 0201.
            val number = "0" + (i/16 + 1).toString() + "0" + Integer.toHexString(i%16)
            // The pre-increment runs after the code is built, so names use the 1-based index.
            ac.name = "空调" + (++i)
            ac.centralAcCode = number
            if(!selectedNumbers.contains(number)){
                acs.add(CheckWrapped(ac))
            }
        }
        selectChildRVAdapter.addAll(acs)
        // The icon is marked only when all 64 codes arrived as assigned, and then the list is
        // empty.
        if(selectedNumbers.size == 0x40){
            findViewById<ImageView>(R.id.iv_all_check).isSelected = true
        }
    }

    override fun bindListener() {
        selectChildRVAdapter.setOnItemClickListener { _, position ->
            val item = selectChildRVAdapter.getItem(position)
            item.isCheck = !item.isCheck
            selectChildRVAdapter.notifyItemChanged(position)
        }
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            val addChildAcs = arrayListOf<CenterChildAc>()
            // Checked rows are collected in list order, and an empty list is still submitted if
            // none is checked.
            selectChildRVAdapter.items.forEach {
                if(it.isCheck){
                    addChildAcs.add(it.o)
                }
            }
            addCenterChildAc(addChildAcs)
        }
        findViewById<ImageView>(R.id.iv_all_check).setOnClickListener {
            // The icon's selected state is the toggle, and every listed row is set to match it.
            if (findViewById<ImageView>(R.id.iv_all_check).isSelected) {
                findViewById<ImageView>(R.id.iv_all_check).isSelected = false
                selectChildRVAdapter.items.forEach {
                    it.isCheck = false
                }
            } else {
                findViewById<ImageView>(R.id.iv_all_check).isSelected = true
                selectChildRVAdapter.items.forEach {
                    it.isCheck = true
                }
            }
            selectChildRVAdapter.notifyDataSetChanged()
        }
    }

    private fun addCenterChildAc(childAcs: List<CenterChildAc>){
        // If addCenterChildAc throws, finish is not reached and the screen stays open.
        safeLaunch {
            viewModel.addCenterChildAc(deviceId, childAcs)
            finish()
        }
    }

}
