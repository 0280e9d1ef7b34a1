/*
 * Shows a paged list of messages of the type given by the msg_type intent extra. Each fetch
 * collects the view model's list flow into MessageListCollector, which reads this activity's
 * pageIndex and adapter to replace or append rows. Refresh resets pageIndex to 1, and load-more
 * raises it before fetching. For type 8, a toolbar delete icon opens a confirmation dialog that
 * deletes on the server and reloads from page 1.
 */
package com.torbenix.module_user.ui.message.msgdetail

import com.alibaba.android.arouter.facade.annotation.Route
import pers.dpal.common.arouter.USER_MESSAGE
import android.content.Intent
import com.torbenix.module_user.R
import com.scwang.smart.refresh.footer.ClassicsFooter
import kotlinx.android.synthetic.main.activity_message_detail.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

@Route(path = USER_MESSAGE)
class MessageDetailActivity : BaseViewModelActivity<MessageDetailViewModel>() {

    /**
     * Read from the msg_type extra; the value 8 enables the delete icon and the server update in
     * initData.
     */
    var msgType = 0

    lateinit var msgRVAdapter : MessageDetailRVAdapter

    /**
     * Page sent to the server, starting at 1; MessageListCollector clears the adapter when it is
     * 1.
     */
    var pageIndex = 1
    var pageSize = 20
    var msgName = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    override fun preInitView() {
        msgType = intent.getIntExtra("msg_type", 0)
        msgName = intent.getStringExtra("msg_name").toString()
        tb_title.setTitle(msgName)
        if (msgType == 8) {
            tb_title.setnewRightIcon(R.drawable.icon_message_delete)
        }
    }

    override fun initView() {
        // A new adapter is built on each call, so onNewIntent starts with an empty list.
        msgRVAdapter = MessageDetailRVAdapter(msgType)
        srl_msg_detail.setRefreshFooter(ClassicsFooter(this))

        rv_msg_detail.layoutManager = NewLinearLayoutManager(this)
        rv_msg_detail.adapter = msgRVAdapter
    }

    override fun initData() {
        fetchMessageList()
        // for type 8, update the messages on the server, then refresh the local message count
        if (msgType == 8) {
            safeLaunch {
                viewModel.fetchUpdateHureadMessage("8")
                    .catch { }
                    .collect {
                        viewModel.fetchLocalUserMsgCount("8")
                    }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // This must come before preInitView so that the new extras are read, not those of the
        // launching intent.
        setIntent(intent)
        pageIndex = 1
        preInitView()
        initView()
        initData()
    }

    override fun bindListener() {
        srl_msg_detail.setOnRefreshListener {
            pageIndex = 1
            fetchMessageList()
        }

        srl_msg_detail.setOnLoadMoreListener {
            // Raised before the fetch, so the collector sees a page above 1 and appends rows.
            pageIndex++
            fetchMessageList()
        }

        tb_title.setOnRightIconClickListener {
            if (IdsUtils.isFastClick()) {
                deleteMessageDialog("8")
            }
        }
    }

    fun fetchMessageList() {
        safeLaunch {
            viewModel.fetchMessageList(msgType, pageIndex, pageSize)
                .collect(MessageListCollector(this@MessageDetailActivity))
        }
    }

    private fun deleteMessageDialog(messageType: String) {
        val cancel = getString(R.string.common_cancel)
        val sure2 = getString(R.string.common_sure2)
        val dialog = CommonDialog("提示", "是否删除全部消息", cancel, sure2)
        dialog.setPositiveListener {
            dialog.safeLaunch {
                viewModel.fetchDeleteMessage(messageType)
                    .catch { }
                    .collect {
                        // The list reloads from page 1 so the collector replaces all rows.
                        pageIndex = 1
                        fetchMessageList()
                        ToastUtils.showToast(it.msg)
                    }
            }
        }
        dialog.show(supportFragmentManager, "delete_device")
    }
}
