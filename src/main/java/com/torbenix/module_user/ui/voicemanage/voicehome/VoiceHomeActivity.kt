/*
 * Shows the homes for one voice assistant, chosen by the integer extra "assistant_type" (0 to 3),
 * and lets the user check or uncheck them before creating. initView reads the type, sets the title
 * and connects the RecyclerView to a VoiceHomeRVAdapter. initData asks the view model for homes
 * when the type is 1, 2 or 3, and passes each emission of viewModel.types to the adapter. Item
 * clicks record changes in the view model's selectHome and unSelectHome lists. The title bar's
 * right text then sends them through doCreateVoiceHome.
 */
package com.torbenix.module_user.ui.voicemanage.voicehome

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import kotlinx.coroutines.flow.collectLatest
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.widget.titlebar.TitleBar

class VoiceHomeActivity : BaseViewModelActivity<VoiceHomeViewModel>() {

    /**
     * Defaults to 0 when the extra is absent. initData and both listeners branch on it, so
     * initView has to set it before they run. A value outside 0 to 3 leaves the title as the
     * layout sets it.
     */
    var type = 0
    lateinit var rvAdapter: VoiceHomeRVAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_home
    }

    override fun initView() {
        type = intent.getIntExtra("assistant_type", 0)
        when (type) {
            0 -> {
                findViewById<TitleBar>(R.id.tb_title).setTitle(getString(R.string.voice_home_rokid))
            }
            1 -> {
                findViewById<TitleBar>(R.id.tb_title).setTitle(getString(R.string.voice_home_aispeek))
            }
            2 -> {
                findViewById<TitleBar>(R.id.tb_title).setTitle(getString(R.string.voice_home_dueros))
            }
            3 -> {
                findViewById<TitleBar>(R.id.tb_title).setTitle(getString(R.string.voice_home_tmall))
            }
        }
        // Created here because initData and bindListener use rvAdapter directly. As a lateinit it
        // would throw if either ran before this line.
        rvAdapter = VoiceHomeRVAdapter(type)
        // Draws a 1f divider in grey6 between rows.
        findViewById<RecyclerView>(R.id.rv_voice_home).addItemDecoration(
            LinearItemDecoration(
                this,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey6, null)
            )
        )
        findViewById<RecyclerView>(R.id.rv_voice_home).layoutManager = NewLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_voice_home).adapter = rvAdapter
    }

    override fun initData() {
        // The query is issued before collecting because collectLatest suspends this coroutine for
        // as long as the flow keeps emitting. Type 0 skips the query and only collects.
        safeLaunch {
            when (type) {
                1, 2, 3 -> {
                    viewModel.queryVoiceHomes(type)
                }
            }
            viewModel.types.collectLatest {
                rvAdapter.setList(it)
            }
        }
    }

    override fun bindListener() {
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            // The click goes on only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                safeLaunch {
                    when (type) {
                        0, 1 -> {
                            // Both branches create with the current type. Only when
                            // previousCreateHome is null are the pending select and unselect lists
                            // emptied afterwards.
                            if (null != viewModel.previousCreateHome) {
                                viewModel.doCreateVoiceHome(type)
                            } else {
                                viewModel.doCreateVoiceHome(type)
                                viewModel.selectHome.clear()
                                viewModel.unSelectHome.clear()
                            }
                        }
                        2, 3 -> {
                            viewModel.doCreateVoiceHome(type)
                        }
                    }
                }
            }
        }
        // Toggling an item moves its home between the pending select and unselect lists
        rvAdapter.setOnItemClickListener { _, position ->
            val checkWrapped = rvAdapter.getItem(position)
            checkWrapped.isCheck = !checkWrapped.isCheck
            rvAdapter.notifyItemChanged(position)
            // Unchecking first cancels a pending select, otherwise it records an unselect;
            // checking does the reverse. For example, unchecking a home that is not in selectHome
            // adds it to unSelectHome. Checking it again removes it, which leaves both lists as
            // they were.
            if (!checkWrapped.isCheck) {
                if (viewModel.selectHome.contains(checkWrapped.o)) {
                    viewModel.selectHome.remove(checkWrapped.o)
                } else {
                    viewModel.unSelectHome.add(checkWrapped.o)
                }
            } else {
                if (viewModel.unSelectHome.contains(checkWrapped.o)) {
                    viewModel.unSelectHome.remove(checkWrapped.o)
                } else {
                    viewModel.selectHome.add(checkWrapped.o)
                }
            }
        }
    }

}
