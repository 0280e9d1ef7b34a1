/*
 * Gives the activity_clear_user layout to a base activity typed to ClearUserViewModel; its view,
 * listener and data setup overrides do nothing.
 */
package com.torbenix.module_user.ui.clearuser

import com.torbenix.module_user.R
import pers.dpal.common.base.BaseViewModelActivity

class ClearUserActivity: BaseViewModelActivity<ClearUserViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_clear_user
    }

    override fun initView() {

    }

    override fun bindListener() {

    }

    override fun initData() {

    }
}
