/*
 * Handles a failed local group load by logging and closing the loading dialog.
 */
package com.torbenix.kshome.ui.index

import android.util.Log

import pers.dpal.common.dialog.CommonLoadingDialog

internal fun onError(){
    Log.d("TAG--","获取本地群组异常")
    CommonLoadingDialog.dismiss()
}
