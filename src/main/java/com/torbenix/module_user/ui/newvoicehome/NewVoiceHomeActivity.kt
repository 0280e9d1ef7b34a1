/*
 * Lets the user pick one home for a voice assistant and submit it. initView reads the type and
 * sets up the list. initData loads the homes and pre-checks those whose flag for that type is 1.
 * Item clicks keep one row checked and rebuild the view model's selection lists, and tapping the
 * toolbar's right text sends them through updateAssistants(type).
 */
package com.torbenix.module_user.ui.newvoicehome

import androidx.core.content.res.ResourcesCompat
import com.torbenix.module_user.R
import kotlinx.android.synthetic.main.activity_new_voice_home.*
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

class NewVoiceHomeActivity : BaseViewModelActivity<NewVoiceHomeViewModel>() {
    /**
     * Assistant type from the intent; a missing extra gives 0, which is ROKID.
     */
    var type = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_new_voice_home
    }

    /**
     * Assigned in initView; initData and bindListener both use it, so they must not run before it.
     */
    lateinit var rvAdapter: NewVoiceHomeRVAdapter
    override fun initView() {
        type = intent.getIntExtra(VOICE_ASSISTANT_TYPE, 0) //判断语音助手类型
        // An unknown type sets no title here and later leaves every row unchecked.
        when (type) {
            ROKID -> tb_title.setTitle(getString(R.string.voice_home_rokid))  //方舟
            SBK -> tb_title.setTitle(getString(R.string.voice_home_aispeek))  //思必驰
            DUEROS -> tb_title.setTitle(getString(R.string.voice_home_dueros))//度秘
            TMALL -> tb_title.setTitle(getString(R.string.voice_home_tmall))  //天猫精灵
            K8 -> tb_title.setTitle(getString(R.string.voice_home_k8))        //飞燕K8
        }
        rvAdapter = NewVoiceHomeRVAdapter(type)
        rv_voice_home.addItemDecoration(LinearItemDecoration(this, 1f, ResourcesCompat.getColor(resources, R.color.grey6, null)))
        rv_voice_home.layoutManager = NewLinearLayoutManager(this)
        rv_voice_home.adapter = rvAdapter
    }

    override fun initData() {
        safeLaunch {
            viewModel.getAssistants().collect { response ->
                rvAdapter.clear()
                // The list is cleared on each emission, so a failed response leaves it empty.
                if (response.success) {
                    response.dataObject?.forEach {
                        // For example, with type DUEROS (2), a home whose isDueros is 1 starts
                        // checked.
                        val isChecked = when (type) {
                            ROKID -> it.isRokid == 1
                            SBK -> it.isAISpeak == 1
                            DUEROS -> it.isDueros == 1
                            TMALL -> it.isTmall == 1
                            K8 -> it.isXwMusic == 1
                            else -> false
                        }
                        rvAdapter.add(CheckWrapped(it, isChecked))
                    }
                }
                rvAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun bindListener() {
        tb_title.setOnRightTextClickListener {
            // Submits only when IdsUtils.isFastClick() returns true; the message is toasted either
            // way, and the screen closes only on success.
            if (IdsUtils.isFastClick()) {
                safeLaunch {
                    viewModel.updateAssistants(type).collect {
                        ToastUtils.showToast(it.msg)
                        if (it.success) {
                            finish()
                        }
                    }
                }
            }
        }

        rvAdapter.setOnItemClickListener { _, position ->
            val checkWrapped = rvAdapter.getItem(position)
            rvAdapter.items.forEach {
                it.isCheck = false
            }
            checkWrapped.isCheck = true
            rvAdapter.notifyDataSetChanged()
            // Both lists are cleared before refilling so repeated clicks add no duplicates;
            // afterwards selectHome holds only the clicked home.
            viewModel.selectHome.clear()
            viewModel.unSelectHome.clear()
            rvAdapter.items.forEach {
                if (it.isCheck) {
                    viewModel.selectHome.add(it.o)
                } else {
                    viewModel.unSelectHome.add(it.o)
                }
            }
        }
    }
}
