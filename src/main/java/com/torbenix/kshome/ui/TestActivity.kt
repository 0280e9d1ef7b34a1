/*
 * Shows the activity_welcome layout and, when its view is set up, turns on JPush debug mode and
 * initializes JPush with this activity as context.
 */
package com.torbenix.kshome.ui

import cn.jpush.android.api.JPushInterface

import com.torbenix.kshome.R

import pers.dpal.common.base.BaseActivity

class TestActivity : BaseActivity<Any>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initData() {

    }

    override fun initView() {
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)
    }

    override fun bindListener() {
    }
}
