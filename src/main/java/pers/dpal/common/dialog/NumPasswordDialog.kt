/*
 * Shows a dialog for entering a six-digit code, opens the soft keyboard, hands the code to
 * negativeListener, and lets outside code report progress through companion methods. initView
 * stores the instance in the companion, sizes the dialog and posts a delayed BOND message, which
 * the handler turns into a keyboard toggle. Tapping tv_success checks the length, swaps the button
 * for the status text and invokes the listener. The caller then uses successApi, success or fail
 * to update that text. Each companion method is a no-op until initView has run and the view
 * exists.
 */
package pers.dpal.common.dialog

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.newverifyedit.NewVerifyEditText

class NumPasswordDialog : BaseDialogFragment<Any>() {

    /**
     * Message code that initView sends and handleMessage matches.
     */
    val BOND = 1


    /**
     * Invoked from the tv_success click with the entered code, not from a cancel action.
     */
    var negativeListener: ((content: String) -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: (content: String) -> Unit) { negativeListener = listener }

    // Toggles the soft keyboard shortly after the dialog is shown
    val handler: Handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what == BOND){
                // context!! throws if the fragment is detached when the 100 ms delay ends.
                val imm: InputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(0, 18)
            }
        }
    }

    companion object {

        /**
         * Holds the most recently initialized dialog, so the static methods update only that
         * instance.
         */
        var numPasswordDialog:NumPasswordDialog? = null

        var uptimer: CountDownTimer? = null

        fun dismiss(){

            if(numPasswordDialog!=null)
            numPasswordDialog!!.dismiss()

        }

        fun successApi(){
            numPasswordDialog?.view?.findViewById<TextView>(R.id.tv_success_content)?.text = "正在生成密钥..."
            numPasswordDialog?.view?.findViewById<TextView>(R.id.tv_success_content)?.setTextColor(Color.parseColor("#1EC290"))

        }

        fun success(){
            
            // Counts down 15000 ms in 1000 ms ticks, showing whole seconds left: with 9800 ms
            // remaining, 9800/1000 shows 9.
            uptimer=object : CountDownTimer(15000,1000){
                override fun onTick(millisUntilFinished: Long) {
                    val timer = millisUntilFinished/1000
                    numPasswordDialog?.view?.findViewById<TextView>(R.id.tv_success_content)?.text = "密钥生成成功,正在发送密码(${timer}s)"
                    numPasswordDialog?.view?.findViewById<TextView>(R.id.tv_success_content)?.setTextColor(Color.parseColor("#1EC290"))

                }

                // On timeout the confirm button comes back, the status text hides and a toast is
                // shown.
                override fun onFinish() {
                    numPasswordDialog?.view?.findViewById<TextView>(R.id.tv_success)?.visibility = View.VISIBLE
                    numPasswordDialog?.view?.findViewById<TextView>(R.id.tv_success_content)?.visibility = View.INVISIBLE
                    ToastUtils.showToast("请求超时")

                }

            }
            // Calling success again replaces uptimer, so fail cancels only the newest timer.
            uptimer!!.start()
        }

        /**
         * Cancelling first stops onFinish from later showing the timeout toast over the restored
         * button.
         */
        fun fail(){
           uptimer?.cancel()
            numPasswordDialog?.view?.findViewById<TextView>(R.id.tv_success)?.visibility = View.VISIBLE
            numPasswordDialog?.view?.findViewById<TextView>(R.id.tv_success_content)?.visibility = View.INVISIBLE
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.new_password_dialog
    }

    override fun initView() {

        numPasswordDialog = this


        setDialogWidth((DensityUtil.dp2px(300f)))
        setDialogHeight((DensityUtil.dp2px(200f)))


        // The 100 ms delay lets the dialog show before the keyboard is toggled.
        handler.sendEmptyMessageDelayed(BOND,100)


    }




    override fun bindListener() {
       requireView().findViewById<ImageView>(R.id.img_fork).setOnClickListener {
            dismiss()

        }

        requireView().findViewById<TextView>(R.id.tv_success).setOnClickListener{

            hideKeyboard(requireView().findViewById<TextView>(R.id.tv_success))

            val inputView = requireView().findViewById<NewVerifyEditText>(R.id.et_input_code)

            // A length of 6 or more passes; anything shorter shows a toast and keeps the dialog as
            // it is.
            if(inputView.content.length<6){

                ToastUtils.showToast("请先输入六位密码")
                return@setOnClickListener

            }
            // The button stays hidden until fail or the timer's onFinish shows it again, which
            // blocks repeat submits.
            requireView().findViewById<TextView>(R.id.tv_success).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_success_content).visibility = View.VISIBLE
            negativeListener?.invoke(requireView().findViewById<NewVerifyEditText>(R.id.et_input_code).content)


        }

    }

    /**
     * Hides the keyboard only while the input method is active.
     */
    private fun hideKeyboard(v: View) {
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
        }
    }



    /**
     * Same toggle that the BOND handler performs, callable directly.
     */
    fun showKeyboard() {

        val imm: InputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, 18)


    }

}
