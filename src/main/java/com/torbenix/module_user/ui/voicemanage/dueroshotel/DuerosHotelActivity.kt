/*
 * Manages a list of named entries: refresh loads them from DuerosHotelViewModel.list. Add, rename
 * and delete each call the server, show its message and reload the whole list on success. Add and
 * rename share editName, which opens a SimpleEditDialog and runs the given suspend call with the
 * trimmed text.
 */
package com.torbenix.module_user.ui.voicemanage.dueroshotel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_user.R
import com.torbenix.module_user.entity.DuerosHotelParam
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/** The hotel-edition DuerOS entries: add (title icon), rename (tap), delete (long press). */
class DuerosHotelActivity : BaseViewModelActivity<DuerosHotelViewModel>() {

    /**
     * A plain adapter that shows only each entry's name, with an anonymous ViewHolder.
     */
    private class EntryAdapter : BaseRVAdapter<DuerosHotelParam, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(mLayoutInflater.inflate(R.layout.item_dueros_hotel_rv, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.tv_hotel_name).text = getItem(position).name
        }
    }

    private val rvAdapter = EntryAdapter()

    override fun getLayoutId() = R.layout.activity_dueros_hotel

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_hotel).apply {
            layoutManager = NewLinearLayoutManager(this@DuerosHotelActivity)
            adapter = rvAdapter
        }
    }

    override fun initData() = refresh()

    /**
     * A success replaces every row with the server's list; a failure keeps the old rows and shows
     * the message.
     */
    private fun refresh() {
        safeLaunch {
            val response = viewModel.list()
            if (response.success) rvAdapter.setList(response.dataObject) else ToastUtils.showToast(response.msg)
        }
    }

    /**
     * done is the request to send, and its response decides whether the list reloads.
     */
    private fun editName(title: Int, name: String, done: suspend (String) -> pers.dpal.common.net.BaseResponse<*>) {
        SimpleEditDialog(getString(title), name, getString(R.string.common_cancel), getString(R.string.common_sure2)).apply {
            setNegativeListener { dismiss() }
            setPositiveListener { text ->
                dismiss()
                // Blank text closes the dialog with no request; other text is trimmed, so "  Lobby
                // " is sent as "Lobby".
                if (text.isBlank()) return@setPositiveListener
                this@DuerosHotelActivity.safeLaunch {
                    val response = done(text.trim())
                    ToastUtils.showToast(response.msg)
                    if (response.success) refresh()
                }
            }
        }.show(supportFragmentManager, "hotel_name")
    }

    override fun bindListener() {
        findViewById<TitleBar>(R.id.tb_title).setOnRightIconClickListener {
            // Only the add icon goes through IdsUtils.isFastClick; taps and long presses on rows
            // do not.
            if (IdsUtils.isFastClick()) editName(R.string.dueros_hotel_add, "") { viewModel.add(it) }
        }
        rvAdapter.setOnItemClickListener { _, position ->
            val entry = rvAdapter.getItem(position)
            // The entry is read at tap time and sent with only its name changed.
            editName(R.string.dueros_hotel_rename, entry.name ?: "") { viewModel.rename(entry, it) }
        }
        rvAdapter.setOnItemLongClickListener { _, position ->
            val entry = rvAdapter.getItem(position)
            // The dialog shows the entry's name as its message; deletion runs only from the
            // positive button.
            CommonDialog(getString(R.string.dueros_hotel_delete), entry.name ?: "",
                getString(R.string.common_cancel), getString(R.string.common_sure2)).apply {
                setPositiveListener {
                    this@DuerosHotelActivity.safeLaunch {
                        val response = viewModel.delete(entry)
                        ToastUtils.showToast(response.msg)
                        if (response.success) refresh()
                    }
                }
            }.show(supportFragmentManager, "hotel_delete")
        }
    }
}
