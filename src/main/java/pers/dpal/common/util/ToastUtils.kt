package pers.dpal.common.util

import android.content.Context
import android.widget.Toast
import pers.dpal.common.app.AppHelper

/**
 * Short toasts on the application context; a null or empty message shows nothing.
 */
object ToastUtils {

    fun showToast(message: String?) {
        if (message.isNullOrEmpty()) return
        Toast.makeText(AppHelper.getContext(), message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resId: Int) = showToast(AppHelper.getContext().getString(resId))

    fun showToast(context: Context?, message: String?) = showToast(message)
}
