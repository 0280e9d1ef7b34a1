/*
 * Steps through a brand's infrared AC codes so the user can find the one their AC responds to,
 * then saves that code for the device. preInitView expands the brand's code string into codes.
 * position indexes that list and drives the one-based progress label. Holding the compare button
 * sends codes in a background loop while the phone vibrates, and releasing it opens a confirmation
 * dialog. A first confirm moves to a temperature test step, and a second confirm saves
 * codes[position] with the brand name and finishes with RESULT_OK.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.selectacbrand

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Vibrator
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.torbenix.module_device.R
import com.torbenix.module_device.dialog.ACCodeDialog
import com.torbenix.module_device.entity.ACBrand
import com.torbenix.service_device.db.entity.Device

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * Holds the same key that preInitView reads the brand extra from.
 */
const val AC_BRAND = "brand"

class NewSelectACCodeActivity : BaseViewModelActivity<NewSelectACCodeViewModel>() {

    lateinit var brand: ACBrand

    lateinit var device: Device

    /**
     * Zero-based index into codes; the next and previous buttons change it on the main thread, and
     * the compare loop changes it on an IO thread.
     */
    private var position = 0

    private var compareCodeJob: Job? = null

    /**
     * Step of the two-step check: 0 while codes are tried with the compare button, 1 while the
     * temperature is tried with iv_add_temp. Only the dialog's positive answer raises it;
     * navigation or a negative answer sets it back to 0.
     */
    private var codeProgress = 0

    /**
     * Expanded code list; for example, a brand code of "1,5-7" gives [1, 5, 6, 7].
     */
    val codes = mutableListOf<Int>()

    lateinit var vibrator: Vibrator


    override fun getLayoutId(): Int {
        return R.layout.activity_new_select_accode
    }

    override fun preInitView() {

        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // Both extras must be present, because the cast and the !! below throw otherwise.
        brand = intent.getSerializableExtra("brand") as ACBrand

        device = intent.getParcelableExtra<Device?>("ir_add")!!

        // Comma-separated codes; an entry like "start-end" stands for the whole range
        brand.code.split(",").run {
            for (i in indices) {
                val stringSplit = get(i)
                if (stringSplit.contains("-")) {
                    val split = stringSplit.split("-".toRegex()).toTypedArray()
                    var codeArrays = 0
                    var codeArraye = 0
                    split.run {
                        codeArrays = Integer.parseInt(get(0))
                        codeArraye = Integer.parseInt(get(1))
                    }
                    // The range is inclusive at both ends; a start larger than the end adds
                    // nothing.
                    for (j in codeArrays..codeArraye) {
                        codes.add(j)
                    }
                } else {
                    codes.add(stringSplit.toInt())
                }
            }
        }

    }

    override fun initView() {
        // The label is one-based, so position 0 with 12 codes shows 1/12.
        findViewById<TextView>(R.id.tv_progress).text = "测试按钮（${position + 1}/${codes.size}）"
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun bindListener() {
        findViewById<ImageView>(R.id.iv_compare_code).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, p1: MotionEvent): Boolean {
                if (p1.action == MotionEvent.ACTION_DOWN) {
                    // Repeat index 0 makes the pattern of 800 ms pause and 100 ms buzz loop until
                    // vibrator.cancel() runs on release.
                    vibrator.vibrate(longArrayOf(800L, 100L, 800L, 100L), 0)
                    startCompareCode()
                    // Returning true on ACTION_DOWN is what lets this listener receive the later
                    // UP or CANCEL event.
                    return true
                } else if (p1.action == MotionEvent.ACTION_UP || p1.action == MotionEvent.ACTION_CANCEL) {
                    vibrator.cancel()
                    showACCoedeDialog()
                    // The loop is cancelled one second after release, not at once, so a code sent
                    // just before release can still get its response.
                    jobCancel()
                    return true
                }
                return false
            }
        })
        findViewById<ImageView>(R.id.iv_add_temp).setOnClickListener {
            safeLaunch {
                // The dialog opens only when the request reports success; a failure leaves the
                // step unchanged.
                viewModel.setAcTempSendRequest(device).collect {
                    when (it.success) {
                        true -> {
                            showACCoedeDialog()
                        }
                        else -> {}
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_next).setOnClickListener {
            // Stops at the last index instead of wrapping around.
            if (position < codes.size -1 ) {
                position++
            }
            Log.d("bindListener: ", position.toString())
            findViewById<TextView>(R.id.tv_progress).text = "测试按钮（${position + 1}/${codes.size}）"
            // Moving to another code during the temperature step drops back to the compare step,
            // so the new code is tested from the first step again.
            if (codeProgress == 1) {
                codeProgress = 0
                findViewById<ImageView>(R.id.iv_add_temp).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_compare_code).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_hint).setText(R.string.add_ac_select_code_hint1)
            }
        }
        findViewById<LinearLayout>(R.id.ll_previous).setOnClickListener {
            if (position > 0) {
                position--
            }
            findViewById<TextView>(R.id.tv_progress).text = "测试按钮（${position + 1}/${codes.size}）"
            if (codeProgress == 1) {
                codeProgress = 0
                findViewById<ImageView>(R.id.iv_add_temp).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_compare_code).visibility = View.VISIBLE
            }
        }
    }

    override fun initData() {
        
    }

    private fun jobCancel() {
        // The job is captured now, so a loop started by a new press within that second is not the
        // one cancelled. The cancel runs on the Timer's own thread.
        val job = compareCodeJob
        val timer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                job?.cancel()
            }
        }
        timer.schedule(task, 1000)
    }


    private fun startCompareCode() {
        // Cancels any earlier loop, so only one loop sends codes at a time.
        compareCodeJob?.cancel()
        // This scope is not tied to the activity, which is why onDestroy cancels the job.
        compareCodeJob = CoroutineScope(Dispatchers.IO).safeLaunch {
            compareModelNumber()
            // One code is sent at once, then the next one every two seconds while the button is
            // held; it stops on the last one, so the index always stays within codes.
            while (true) {
                delay(2000)
                if (position < codes.size -1) {
                    position++
                    runOnUiThread {
                        findViewById<TextView>(R.id.tv_progress).text = "测试按钮（${position + 1}/${codes.size}）"
                    }
                }
                compareModelNumber()
            }
        }
    }

    /**
     * Suspends until the view model's flow for the current code completes, so the loop waits for
     * each send before its next delay.
     */
    suspend fun compareModelNumber() {
            viewModel.compareModelNumber(
                device,
                codes[position]
            ).collect {
                // The shown code stays the one the AC was sent, so confirming saves that code.
            }
    }

    fun showACCoedeDialog() {
        // A new dialog is built for each release or successful temperature send and shown under
        // the tag "ac_code".
        ACCodeDialog().apply {
            setPositiveListener {
                // In the temperature step a confirm saves the code; otherwise it moves from the
                // compare step to the temperature step.
                if (codeProgress == 1) {
                    codeProgress = 0
                    findViewById<ImageView>(R.id.iv_add_temp).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_compare_code).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_hint).setText(R.string.add_ac_select_code_hint1)
                    setUpdateProperty()
                } else {
                    codeProgress++
                    findViewById<ImageView>(R.id.iv_add_temp).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_compare_code).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_hint).setText(R.string.add_ac_select_code_hint2)
                }
            }
            setNegativeListener {
                // A negative answer only matters in the temperature step, where it returns to the
                // compare step. In the compare step nothing changes.
                if (codeProgress == 1) {
                    codeProgress = 0
                        findViewById<ImageView>(R.id.iv_add_temp).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_compare_code).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_hint).setText(R.string.add_ac_select_code_hint1)
                }
            }
        }.show(supportFragmentManager, "ac_code")
    }

    private fun setUpdateProperty() {
        safeLaunch {
            // Sends the code at the current position with the brand name. The toast shows the
            // response message whether or not the save succeeded; on success the screen closes
            // with RESULT_OK.
            viewModel.setUpdateProperty(device, codes[position] ,brand.name).collect {
                ToastUtils.showToast(it.msg)
                if (it.success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the send loop, which would otherwise keep running in its own scope after the
        // activity is gone.
        compareCodeJob?.cancel()
    }
}
