/*
 * Builds the account tab: it shows the current user from MineViewModel.getCurrentUser, fills a
 * notice list from getMessage, and opens the profile, settings or a message category on tap. The
 * last user the flow emitted is kept and passed to the profile and settings screens, which
 * therefore get null before the first emission. Tapping a notice only reports it through
 * getUnreadMessage; the list is not reloaded.
 */
package com.torbenix.module_user.ui.mine

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.torbenix.module_user.R
import com.torbenix.module_user.ui.personalsetting.PersonalSettingActivity
import com.torbenix.module_user.ui.setting.SettingActivity
import com.torbenix.service_user.db.entity.User
import kotlinx.coroutines.flow.catch
import pers.dpal.common.arouter.USER_MESSAGE
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.imageloader.ImageLoader

/** The "mine" tab: the account, the message centre (account 6, gateway 7, system 8), notices and settings. */
class MineFragment : BaseViewModelFragment<MineViewModel>() {

    companion object {
        fun newInstance() = MineFragment()
    }

    /**
     * Null before the first emission, or when the flow emits null.
     */
    private var user: User? = null
    private val noticeAdapter = messageRVAdapter()

    override fun getLayoutId() = R.layout.fragment_mine

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_notice).apply {
            layoutManager = NewLinearLayoutManager(requireContext())
            adapter = noticeAdapter
        }
    }

    override fun initData() {
        safeLaunch {
            // catch {} ends the flow quietly on an error and leaves the header as it was last
            // drawn.
            viewModel.getCurrentUser().catch { }.collect {
                user = it
                // A null or empty nickname shows mine_no_nickname; a nickname made only of spaces
                // is not empty, so it is shown.
                requireView().findViewById<TextView>(R.id.tv_mine_nickname).text =
                    it?.nickName?.takeIf { name -> name.isNotEmpty() } ?: getString(R.string.mine_no_nickname)
                requireView().findViewById<TextView>(R.id.tv_mine_account).text = it?.account ?: ""
                ImageLoader.loadCircleImage(it?.imgUrl ?: "", requireView().findViewById<ImageView>(R.id.iv_mine_avatar))
            }
        }
        safeLaunch {
            // Only a successful response replaces the notices; a failed one leaves the old list.
            viewModel.getMessage().catch { }.collect { response ->
                if (response.success) noticeAdapter.setList(response.dataObject)
            }
        }
    }

    override fun bindListener() {
        val view = requireView()
        view.findViewById<TextView>(R.id.tv_mine_nickname).setOnClickListener { open(PersonalSettingActivity::class.java) }
        view.findViewById<TextView>(R.id.tv_mine_setting).setOnClickListener { open(SettingActivity::class.java) }
        view.findViewById<TextView>(R.id.tv_msg_account).setOnClickListener { openMessages(6, R.string.mine_msg_account) }
        view.findViewById<TextView>(R.id.tv_msg_gateway).setOnClickListener { openMessages(7, R.string.mine_msg_gateway) }
        view.findViewById<TextView>(R.id.tv_msg_system).setOnClickListener { openMessages(8, R.string.mine_msg_system) }
        noticeAdapter.setOnItemClickListener { _, position ->
            val id = noticeAdapter.getItem(position).id.toString()
            // The response is ignored, errors are swallowed and the list is not refreshed.
            safeLaunch { viewModel.getUnreadMessage(id).catch { }.collect { } }
        }
    }

    private fun open(screen: Class<*>) {
        if (!IdsUtils.isFastClick()) return
        // Passes whatever user holds, possibly null, as the "user" extra.
        startActivity(Intent(requireContext(), screen).putExtra("user", user))
    }

    private fun openMessages(type: Int, name: Int) {
        if (!IdsUtils.isFastClick()) return
        // The message screen gets the category number (6, 7 or 8) as msg_type and its localized
        // title as msg_name.
        ARouter.getInstance().build(USER_MESSAGE)
            .withInt("msg_type", type)
            .withString("msg_name", getString(name))
            .navigation(requireContext())
    }
}
