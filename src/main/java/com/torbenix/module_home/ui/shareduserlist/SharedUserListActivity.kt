/*
 * Shows two SharedUserListFragment lists for one home in the vp2_smart container, one built with
 * type 0 and one with type 1, and switches between them with the tvEnable and tvDisable tabs by
 * hiding one and showing the other. The title bar's right button toggles edit mode on whichever
 * list is shown, and a second button, visible only while editing, asks that list to select all.
 * isEdit and currentFragment are shared by every handler. The fragments call back through
 * EditStateListener to leave edit mode and reload both lists.
 */
package com.torbenix.module_home.ui.shareduserlist

import android.graphics.Color
import android.view.View

import com.torbenix.module_home.R
import com.torbenix.module_home.ui.shareduserlist.listall.SharedUserListFragment
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_shared_user_list.*

import pers.dpal.common.base.BaseTitleActivity

class SharedUserListActivity : BaseTitleActivity<SharedUserListViewModel>(),
    SharedUserListFragment.EditStateListener {


    /**
     * Read from the "homeid" extra in initView, falling back to an empty string, and passed to
     * both fragments.
     */
    private var homeId: String = ""

    override fun getLayoutId(): Int = R.layout.activity_shared_user_list

    override fun initView() {
        homeId = intent.getStringExtra("homeid")?:""
        setTitleName("已扫码用户")
        setTitleTvRight(R.string.app_common_edit)
        setTitleTvRight2(R.string.app_common_all_select)
        setTitleTvRight2Visibility(View.GONE)

        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).statusBarColor(R.color.white).init()

        // Both fragments are restored or built here and must exist before any click handler runs; the handlers
        // dereference them with !!.
        enableFragment = supportFragmentManager.findFragmentByTag("enable") as? SharedUserListFragment
            ?: SharedUserListFragment.newInstance(homeId,0)
        disableFragment = supportFragmentManager.findFragmentByTag("disable") as? SharedUserListFragment
            ?: SharedUserListFragment.newInstance(homeId,1)
        // Only fragments not yet added are added, so fragments restored by tag after recreation
        // are not attached a second time.
        val transaction = supportFragmentManager.beginTransaction()
        if (!enableFragment!!.isAdded) transaction.add(R.id.vp2_smart, enableFragment!!,"enable")
        if (!disableFragment!!.isAdded) transaction.add(R.id.vp2_smart, disableFragment!!,"disable")

        // 隐藏不需要显示的Fragment
        transaction.hide(disableFragment!!)
        // 最后显示要展示的Fragment
        transaction.show(enableFragment!!)

        // 提交事务
        transaction.commit()

        // Starts on the first tab: the selected label is 16sp and black with its indicator shown,
        // and the other is 14sp and grey with its indicator hidden.
        currentFragment = enableFragment
        tvEnable.textSize = 16f
        tvEnable.setTextColor(Color.parseColor("#000000"))
        ivEnable.visibility = View.VISIBLE

        tvDisable.textSize = 14f
        tvDisable.setTextColor(Color.parseColor("#666666"))
        ivDisable.visibility = View.GONE
    }

    /**
     * These initializers run when the activity is constructed, before initView assigns the
     * fragments, so they do not overwrite them.
     */
    private var disableFragment: SharedUserListFragment? = null
    private var enableFragment: SharedUserListFragment? = null
    private var currentFragment: SharedUserListFragment?=null
    /**
     * While false the right button reads "edit"; while true it reads "complete" and the select-all
     * button is shown.
     */
    private var isEdit = false

    override fun initData() {
        // Each tap flips isEdit and sends the matching call to the list currently shown.
        setTitleTvRightClick {
            if (isEdit) {
                setTitleTvRight(R.string.app_common_edit)
                setTitleTvRight2Visibility(View.GONE)
                currentFragment!!.cancelEditState()
            } else {
                setTitleTvRight(R.string.app_common_complete)
                setTitleTvRight2Visibility(View.VISIBLE)
                currentFragment!!.editState()


            }
            isEdit = !isEdit
        }
    }

    override fun bindListener() {
        tvEnable.setOnClickListener() {
            // Tab switches are ignored during edit mode, so currentFragment stays the list that
            // was put into edit state.
            if(isEdit)return@setOnClickListener

            tvEnable.textSize =16f
            tvEnable.setTextColor(Color.parseColor("#000000"))
            ivEnable.visibility = View.VISIBLE

            tvDisable.textSize =14f
            tvDisable.setTextColor(Color.parseColor("#666666"))
            ivDisable.visibility = View.GONE
            val transaction = supportFragmentManager.beginTransaction()
            transaction  .hide(disableFragment!!)
                .show(enableFragment!!).commit()
            currentFragment = enableFragment
        }
        tvDisable.setOnClickListener() {
            if(isEdit)return@setOnClickListener
            tvDisable.textSize =16f
            tvEnable.setTextColor(Color.parseColor("#666666"))
            ivDisable.visibility = View.VISIBLE

            tvEnable.textSize =14f
            tvDisable.setTextColor(Color.parseColor("#000000"))
            ivEnable.visibility = View.GONE
            val transaction = supportFragmentManager.beginTransaction()
            transaction  .hide(enableFragment!!)
                .show(disableFragment!!).commit()
            currentFragment = disableFragment
        }

        setTitleTvRight2Click {
            currentFragment?.allSelect()
        }
    }

    /**
     * Flips isEdit rather than setting it, so it returns to false only when edit mode was on: true
     * becomes false.
     */
    override fun editComplete(){
        setTitleTvRight(R.string.app_common_edit)
        setTitleTvRight2Visibility(View.GONE)
        currentFragment!!.cancelEditState()
        isEdit = !isEdit
        disableFragment?.refresh()
        enableFragment?.refresh()
    }
    //重新加载列表，不切换编辑状态
    override fun neweditComplete(){
        // isEdit is left unchanged, so the next right-button tap follows whichever branch isEdit
        // still selects.
        setTitleTvRight(R.string.app_common_edit)
        setTitleTvRight2Visibility(View.GONE)
        currentFragment!!.cancelEditState()
        disableFragment?.refresh()
        enableFragment?.refresh()
    }
}
