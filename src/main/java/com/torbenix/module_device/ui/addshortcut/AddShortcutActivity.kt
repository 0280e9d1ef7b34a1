/*
 * Edits a single DeviceShortcut held in the lateinit shortcut field, which every other method
 * reads or writes. preInitView fills it from the SHORTCUT intent extra or with defaults, so it has
 * to run before initView and before any listener fires. initView shows the shortcut's values, and
 * bindListener wires the item clicks to option dialogs and the seekbars to setters that write
 * straight back into that same object. The stored encodings are mode 7 or 8 for the two mode
 * labels, duration as a level from 1 to 5, and delay in seconds. Saving is refused while the name
 * is empty.
 */
package com.torbenix.module_device.ui.addshortcut

import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.DeviceShortcut
import layout.SelectOptionsDialog
import pers.dpal.common.base.BaseActivity
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class AddShortcutActivity : BaseActivity<Any>() {

    lateinit var shortcut: DeviceShortcut

    override fun getLayoutId(): Int = R.layout.activity_add_shortcut

    override fun preInitView() {
        // The defaults are an empty name, mode 7 (the first mode option), no delay, duration level
        // 3, and brightness and colour temperature both at 50.
        shortcut = intent.getParcelableExtra(SHORTCUT) ?: DeviceShortcut(
            "",
            mode = 7,
            delayTime = 0,
            duration = 3,
            setBrightness = 50,
            setColorTemperature = 50
        )
    }

    override fun initView() {
        findViewById<SimpleItemView>(R.id.item_shortcut_mode).apply {
            setContent(if (shortcut.mode == 7) "立即亮再灭" else "立即灭再亮")
        }
        findViewById<AppCompatSeekBar>(R.id.bv_brightness).apply {
            progress = shortcut.setBrightness
        }
        findViewById<AppCompatSeekBar>(R.id.bv_colortemp).apply {
            progress = shortcut.setColorTemperature
        }
        findViewById<SimpleItemView>(R.id.item_shortcut_duration).apply {
            setContent("${shortcut.duration}档")
        }
        findViewById<SimpleItemView>(R.id.item_shortcut_delay).apply {
            // Delays under a minute are shown in seconds, and longer ones in whole minutes by
            // integer division, so a delay of 180 shows as 3 followed by the minute unit.
            val content = if (shortcut.delayTime<60){
                "${shortcut.delayTime}秒"
            }else{
                "${shortcut.delayTime/60}"+"分"
            }
            setContent(content)
        }

    }

    override fun bindListener() {
        findViewById<SimpleItemView>(R.id.item_shortcut_name).setOnClickListener {
            // Each dialog opens only when IdsUtils.isFastClick() returns true for that click.
            if (IdsUtils.isFastClick()) showShortcutNameDialog()
        }
        findViewById<SimpleItemView>(R.id.item_shortcut_mode).setOnClickListener {
            if (IdsUtils.isFastClick()) showShortcutModeDialog()
        }
        findViewById<SimpleItemView>(R.id.item_shortcut_delay).setOnClickListener {
            if (IdsUtils.isFastClick())showShortcutDelayDialog()
        }
        findViewById<SimpleItemView>(R.id.item_shortcut_duration).setOnClickListener {
            if (IdsUtils.isFastClick()) showShortcutDurationDialog()
        }

        findViewById<AppCompatSeekBar>(R.id.bv_brightness).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // This runs for every progress change, whether or not it came from the user, and
                // keeps the shortcut value and the percentage label in step.
                shortcut.setBrightness = progress
                findViewById<TextView>(R.id.tv_brightness).text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        findViewById<AppCompatSeekBar>(R.id.bv_colortemp).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                shortcut.setColorTemperature = progress
                findViewById<TextView>(R.id.tv_colortemp).text = "$progress%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // A shortcut without a name is never passed to saveDeviceShortcut. The user only gets
            // a toast.
            if (shortcut.name.isEmpty()) {
                ToastUtils.showToast("请设置快捷方式的名称")
                return@setOnClickListener
            }
            saveDeviceShortcut(shortcut)
        }
    }

    override fun initData() {


    }


    private fun showShortcutNameDialog() {
        val dialog = SimpleEditDialog(
            this.getString(R.string.device_info_modify_name),
            shortcut.name
        )
        // The entered name goes into both the shortcut and the name item, and that name is what
        // the save check tests.
        dialog.setPositiveListener { name ->
            dialog.dismiss()
            shortcut.name = name
            findViewById<SimpleItemView>(R.id.item_shortcut_name).setContent(name)
        }
        dialog.show(supportFragmentManager, "name")
    }

    private fun showShortcutModeDialog() {
        val dialog = SelectOptionsDialog(
            "模式选择", arrayListOf(
                "立即亮再灭", "立即灭再亮"
            )
        )
        dialog.setPositiveListener { content, index ->
            dialog.dismiss()
            findViewById<SimpleItemView>(R.id.item_shortcut_mode).setContent(content)
            // Index 0 maps to mode 7 and any other index to mode 8, which matches the label choice
            // in initView.
            shortcut.mode = if (index == 0) 7 else 8
        }
        dialog.show(supportFragmentManager, "mode")
    }

    private fun showShortcutDurationDialog() {
        val durationList = arrayListOf<String>()
        durationList.add("1档")
        durationList.add("2档")
        durationList.add("3档")
        durationList.add("4档")
        durationList.add("5档")
        val dialog = SelectOptionsDialog(
            "模式选择", durationList
        )
        dialog.setPositiveListener { content, index ->
            dialog.dismiss()
            findViewById<SimpleItemView>(R.id.item_shortcut_duration).setContent(content)
            // Option indices 0 to 4 become levels 1 to 5.
            shortcut.duration = index + 1
        }
        dialog.show(supportFragmentManager, "duration")
    }

    private fun showShortcutDelayDialog() {
        val durationList = arrayListOf<String>()
        // The list has 65 entries. Indices 0 to 59 are seconds and indices 60 to 64 are 1 to 5
        // minutes.
        for (i in 0..59){
            durationList.add("$i"+"秒")
        }
        durationList.add("1分")
        durationList.add("2分")
        durationList.add("3分")
        durationList.add("4分")
        durationList.add("5分")
        val dialog = SelectOptionsDialog(
            "模式选择", durationList
        )
        dialog.setPositiveListener { _, index ->
            dialog.dismiss()
            var time = index
            // For example, index 62 gives (62 - 59) * 60 = 180 seconds and the label for 3
            // minutes, while index 45 is stored as 45 seconds.
            if (index<60){
                findViewById<SimpleItemView>(R.id.item_shortcut_delay).setContent("$time"+"秒")
            }else{
                // entries after the 60 second options are whole minutes, stored in seconds
                time = (index - 59)*60
                findViewById<SimpleItemView>(R.id.item_shortcut_delay).setContent("${index - 59}"+"分")
            }
            shortcut.delayTime = time
        }
        dialog.show(supportFragmentManager, "delay")
    }


    private fun saveDeviceShortcut(shortcut: DeviceShortcut) {
    }

}
