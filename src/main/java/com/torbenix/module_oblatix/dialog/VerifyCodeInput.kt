/*
 * Builds a plain AlertDialog holding one text field in code and reports the confirmed text through
 * VerifyCodeInputListener. The caller creates and shows the dialog.
 */
package com.torbenix.module_oblatix.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.InputFilter
import android.widget.EditText
import com.torbenix.module_oblatix.R

/**
 * Asks for a camera's verify code (the six letters on its label).
 */
object VerifyCodeInput {

    interface VerifyCodeInputListener {
        fun onInputVerifyCode(code: String)
    }

    class VerifyCodeInputDialog(activity: Activity, listener: VerifyCodeInputListener) : AlertDialog(activity) {
        init {
            val input = EditText(activity)
            input.id = R.id.et_verification
            // Typing stops at six characters. Shorter input is still passed on.
            input.filters = arrayOf(InputFilter.LengthFilter(6))
            input.setHint(R.string.config_net_camera_verify_code)
            setTitle(R.string.video_verify_code_title)
            setView(input)
            setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.common_cancel)) { _, _ -> }
            // Only the confirm button calls the listener, with the text trimmed and possibly
            // empty. Cancel just closes the dialog.
            setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.common_confirm)) { _, _ ->
                listener.onInputVerifyCode(input.text.toString().trim())
            }
        }
    }
}
