package pers.dpal.common.widget.newverifyedit

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatEditText

/**
 * Entry of a six-digit numeric code, shown masked and spaced out.
 */
class NewVerifyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /** The digits entered so far. */
    val content: String
        get() = text?.toString() ?: ""

    init {
        // single-line first: set after the input type, it would replace the password masking
        isSingleLine = true
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        filters = arrayOf(InputFilter.LengthFilter(6))
        gravity = Gravity.CENTER
        letterSpacing = 0.8f
    }
}
