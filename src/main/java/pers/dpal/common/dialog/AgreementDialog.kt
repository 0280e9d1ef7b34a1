/*
 * Builds an agreement dialog, 225 dp wide, that does not close on a touch outside it. Its body
 * text comes from a string resource and carries two styled clickable spans, each of which opens
 * OldWebActivity with a fixed title and address. bindListener passes the two button clicks to the
 * negativeListener and positiveListener callbacks. These are read at click time, so a null
 * callback makes its button do nothing, and a callback assigned after the dialog is shown still
 * takes effect.
 */
package pers.dpal.common.dialog

import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import pers.dpal.common.R
import pers.dpal.common.base.web.OldWebActivity
import pers.dpal.common.util.DensityUtil

class AgreementDialog : BaseDialogFragment<Any>() {
    override fun getLayoutId() = R.layout.layout_common_dialog

    override fun initView() {
        // dp2px turns the 225 dp width into pixels for the current screen density.
        this.setDialogWidth(DensityUtil.dp2px(225f))
        this.setCanceledOnTouchOutside(false)

        //设置点击事件
        //声明SpannableString，并指定所有文字内容来源为str
        val str = activity!!.getString(R.string.agreement_notice)
        val spannableString = SpannableString(str)
        //根据需求数给每段不同的文字设置属性
        spannableString.setSpan(
            object : ClickableSpan() {

                override fun onClick(widget: View) {
                    // activity!! throws if the dialog is no longer attached when the link is
                    // tapped.
                    val intent = Intent(activity!!, OldWebActivity::class.java)
                    intent.putExtra(OldWebActivity.WEB_TITLE, "用户协议")
                    intent.putExtra(
                        OldWebActivity.WEB_URL,
                        "file:///android_asset/useragreement.html"
                    )
                    activity!!.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // The super call applies the default link colour and underline; the two lines
                    // below then override both, so the link draws in app_color without an
                    // underline.
                    super.updateDrawState(ds)
                    //设置文件颜色
                    ds.color = ContextCompat.getColor(activity!!, R.color.app_color)
                    //去掉下划线
                    ds.isUnderlineText = false
                }
            },
            107,
            113,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        // The ends are exclusive, so the first span covers 107 to 112 and this one 114 to 119,
        // leaving character 113 outside both links.
        spannableString.setSpan(
            object : ClickableSpan() {

                override fun onClick(widget: View) {
                    val intent = Intent(activity!!, OldWebActivity::class.java)
                    intent.putExtra(OldWebActivity.WEB_TITLE, "隐私政策")
                    intent.putExtra(
                        OldWebActivity.WEB_URL,
                        "http://www.privacy-host.example/policy/privacy.html"
                    )
                    activity!!.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    //设置文件颜色
                    ds.color = ContextCompat.getColor(activity!!, R.color.app_color)
                    //去掉下划线
                    ds.isUnderlineText = false
                }
            },
            114,
            120,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        val textView = requireView().findViewById<TextView>(R.id.tv_dialog_content)
        textView.text = spannableString
        // Without LinkMovementMethod the spans still draw, but taps never reach their onClick.
        textView.movementMethod = LinkMovementMethod.getInstance()


    }

    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }
    var positiveListener: (() -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: () -> Unit) { positiveListener = listener }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // No dismiss happens here; closing the dialog is left to the callback.
                negativeListener?.invoke()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                positiveListener?.invoke()
            }
        })
    }
}
