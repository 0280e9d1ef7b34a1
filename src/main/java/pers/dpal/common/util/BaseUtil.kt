/*
 * Soft-keyboard helper.
 */
package pers.dpal.common.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object BaseUtil {

    /** Hides the soft keyboard of [activity]. */
    fun hintKb(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Falls back to the decor view's token when nothing has focus, so the call still names a
        // window.
        val token = (activity.currentFocus ?: activity.window.decorView).windowToken
        imm.hideSoftInputFromWindow(token, 0)
    }
}
