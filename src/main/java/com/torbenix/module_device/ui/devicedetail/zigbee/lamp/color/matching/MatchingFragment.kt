/*
 * Lets the user set a Zigbee lamp's colour with seven preset radio buttons, a colour picker and a
 * brightness bar, and sends each choice to the lamp through NewLampViewModel.newLampOpenColor. The
 * fields redNum, greenNum and blueNum hold the current colour. The preset, picker and device-load
 * paths write them, and the brightness release and the text_view click read them. initData parses
 * the device's stored state into these fields, then clicks text_view after 300 ms; that handler
 * pushes the colour into the picker and highlights the matching preset. A highlighted preset is
 * sized 44 while the other six are sized 36, and a colour matching no preset clears the highlight.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.matching

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.NewLampViewModel
import com.torbenix.module_device.widget.ColorPickerView
import com.torbenix.module_device.widget.RectProgress
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.LampAction
import com.google.gson.Gson

import java.io.FileNotFoundException

import kotlin.math.roundToInt

import kotlinx.coroutines.Job

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * Fragment for one Device, which is passed straight to BaseDeviceDetail1Fragment; mDevice,
 * viewModel, view and the overridden lifecycle hooks used below come from that base class.
 */
class MatchingFragment(device: Device) :
    BaseDeviceDetail1Fragment<NewLampViewModel>(device) {

    companion object {
        /**
         * Plain factory that only forwards the device to the constructor.
         */
        fun newInstance(device: Device): MatchingFragment {
            return MatchingFragment(device)
        }
    }

    /**
     * Job returned by the latest updateColor launch in initData. It is kept so that a later
     * initData can cancel the earlier load before storing the new one.
     */
    var jobCanle: Job? = null

    /**
     * 红颜色值
     */
    var redNum = 0

    /**
     * 绿颜色值
     */
    var greenNum = 0

    /**
     * 蓝颜色值
     */
    var blueNum = 0


    override fun getLayoutId() =R.layout.matching_fragment

    override fun initView() {

    }

    /**
     * Loads the lamp's saved colour into the controls; see updateColor for how property and
     * switchState are read.
     */
    override fun initData() {
        // Cancels the previous load, if any, so that jobCanle always refers to the most recent
        // launch.
        jobCanle?.cancel()
        jobCanle = safeLaunch {
            updateColor(mDevice)
        }
    }

    /**
     * Wires four inputs: the preset radio group, the colour picker, the brightness bar (during a
     * drag and on release) and text_view, whose click resyncs the presets from the stored RGB.
     */
    override fun bindListener() {
        //设置颜色监听
        view!!.findViewById<RadioGroup>(R.id.rg_group).setOnCheckedChangeListener { group, checkedId ->
            val radioButton: View = group.findViewById(checkedId)
            //判断单选按钮是否被按下
            if (radioButton.isPressed) {
                // Reached only when the checked button reports isPressed. A check made from code
                // while no button is pressed therefore skips every branch and resends nothing.
                // Each branch sets the picker colour, sizes its own button 44 and the other six
                // 36, sends the colour to the lamp, moves the brightness bar and stores the RGB.
                when {
                    // #FF0000 is (255, 0, 0); the picker listener and the text_view handler test
                    // for this same triple to highlight the red button.
                    checkedId == R.id.red -> {
                        //如果选择了红色颜色选择按钮，就将ColorPickerView上的颜色定为红色
                        view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                            .setColor(Color.parseColor("#FF0000"))
                        //设置RadioButton的大小
                        view!!.findViewById<RadioButton>(R.id.red).width = 44
                        view!!.findViewById<RadioButton>(R.id.red).height = 44
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36

                        //设置颜色效果
                        setRgbColorLamp(255, 0, 0)
                        // setRgbColorLamp sends the colour to the lamp. This three-argument
                        // setRpColorLamp only moves the brightness bar and its label, here to 100%
                        // because the largest component is 255.
                        setRpColorLamp(255, 0, 0)
                        // 现在的颜色值
                        redNum = 255
                        greenNum = 0
                        blueNum = 0
                    }
                    // #FFA500 is (255, 165, 0), the triple that the picker listener and text_view
                    // handler map back to the orange button.
                    checkedId == R.id.orange -> {
                        //如果选择了橘黄色颜色选择按钮，就将ColorPickerView上的颜色定为橘黄色
                        view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                            .setColor(Color.parseColor("#FFA500"))
                        //设置RadioButton的大小
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 44
                        view!!.findViewById<RadioButton>(R.id.orange).height = 44
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36

                        setRgbColorLamp(255, 165, 0)
                        setRpColorLamp(255, 165, 0)
                        redNum = 255
                        greenNum = 165
                        blueNum = 0
                    }
                    // #FFFF00 is (255, 255, 0); its brightness shows as 100%.
                    checkedId == R.id.yellow -> {
                        view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                            .setColor(Color.parseColor("#FFFF00"))
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 44
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 44
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36

                        setRgbColorLamp(255, 255, 0)
                        setRpColorLamp(255, 255, 0)
                        redNum = 255
                        greenNum = 255
                        blueNum = 0
                    }
                    // #00FF00 is (0, 255, 0); its brightness shows as 100%.
                    checkedId == R.id.green -> {
                        view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                            .setColor(Color.parseColor("#00FF00"))
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 44
                        view!!.findViewById<RadioButton>(R.id.green).height = 44
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36

                        setRgbColorLamp(0, 255, 0)
                        setRpColorLamp(0, 255, 0)
                        redNum = 0
                        greenNum = 255
                        blueNum = 0
                    }
                    // The young button uses #0000FF, i.e. (0, 0, 255), which is a different colour
                    // from the one used by the blue button.
                    checkedId == R.id.young -> {
                        view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                            .setColor(Color.parseColor("#0000FF"))
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 44
                        view!!.findViewById<RadioButton>(R.id.young).height = 44
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36

                        setRgbColorLamp(0, 0, 255)
                        setRpColorLamp(0, 0, 255)
                        redNum = 0
                        greenNum = 0
                        blueNum = 255
                    }
                    // The blue button uses #065279, which is (6, 82, 121). The bar then shows 47%,
                    // because 121/255 ≈ 0.4745 rounds to 47.
                    checkedId == R.id.blue -> {
                        view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                            .setColor(Color.parseColor("#065279"))
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 44
                        view!!.findViewById<RadioButton>(R.id.blue).height = 44
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36

                        // The stored components are written before the lamp call here, not after.
                        // Both calls take their arguments directly, so this order does not change
                        // what is sent.
                        redNum = 6
                        greenNum = 82
                        blueNum = 121
                        setRgbColorLamp(6, 82, 121)
                        setRpColorLamp(6, 82, 121)
                    }
                    // #A020F0 is (160, 32, 240); the bar shows 94%, because 240/255 ≈ 0.941.
                    checkedId == R.id.purple -> {
                        view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                            .setColor(Color.parseColor("#A020F0"))
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 44
                        view!!.findViewById<RadioButton>(R.id.purple).height = 44

                        redNum = 160
                        greenNum = 32
                        blueNum = 240
                        setRgbColorLamp(160, 32, 240)
                        setRpColorLamp(160, 32, 240)
                    }
                    else -> {
                        // An unrecognised id only resets all seven sizes to 36. Unlike
                        // noteCheckNotClick, it leaves isChecked untouched, and it sends nothing
                        // to the lamp.
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36
                    }
                }
            }
        }

        //选择颜色监听
        view!!.findViewById<ColorPickerView>(R.id.cpv_color).setOnColorPickerChangerListener { color, red, green, blue ->
            //当颜色选择器选择颜色后改变rg的选中颜色
            when {
                // Maps an exact picker colour back to its preset. These triples must stay equal to
                // those in the radio branches above and in the text_view handler, or a preset
                // colour will not highlight its button. check is called from code, so the radio
                // listener's isPressed guard normally stops it from resending the colour.
                red == 255 && green == 0 && blue == 0 -> {
                    view!!.findViewById<RadioGroup>(R.id.rg_group).check(R.id.red)
                }
                red == 255 && green == 165 && blue == 0 -> {
                    view!!.findViewById<RadioGroup>(R.id.rg_group).check(R.id.orange)
                }
                red == 255 && green == 255 && blue == 0 -> {
                    view!!.findViewById<RadioGroup>(R.id.rg_group).check(R.id.yellow)
                }
                red == 0 && green == 255 && blue == 0 -> {
                    view!!.findViewById<RadioGroup>(R.id.rg_group).check(R.id.green)
                }
                red == 0 && green == 0 && blue == 255 -> {
                    view!!.findViewById<RadioGroup>(R.id.rg_group).check(R.id.young)
                }
                red == 6 && green == 82 && blue == 121 -> {
                    view!!.findViewById<RadioGroup>(R.id.rg_group).check(R.id.blue)
                }
                red == 160 && green == 32 && blue == 240 -> {
                    view!!.findViewById<RadioGroup>(R.id.rg_group).check(R.id.purple)
                }
                else -> {
                    // Any other colour unchecks every preset and shrinks each one to 36.
                    noteCheckNotClick()
                }
            }

            // The picked colour becomes the stored colour that the brightness release and the
            // text_view click later build on.
            redNum = red
            greenNum = green
            blueNum = blue

            // Sends the colour to the lamp, then sets the bar to the HSV value of the same colour.
            // For example, (128, 64, 0) gives 128/255 ≈ 0.502, shown as 50%.
            setRgbColorLamp(red, green, blue)
            setRpColorLamp(red, green, blue)

            // Debug output compares the listener's red, green and blue arguments with the channels
            // unpacked from its color argument.
            Log.d("bindListenerInt1: ", "${redNum}绿${greenNum}蓝${blueNum}")
            Log.d(
                "bindListenerInt2: ",
                "${Color.red(color)}绿${Color.green(color)}蓝${Color.blue(color)}"
            )
        }

        view!!.findViewById<RectProgress>(R.id.rp_color)
            .setChangedListener(object :
                RectProgress.OnProgressChangedListener {
                // During a drag, only the percentage label changes; nothing is sent to the lamp
                // until the release listener below.
                override fun onProgressChanged(max: Int, progress: Int) {
                    view!!.findViewById<TextView>(R.id.tv_light).text = "亮度${progress}%"
                }
            })

        view!!.findViewById<RectProgress>(R.id.rp_color)
            .setChangedEndListener(object :
                RectProgress.OnProgressChangedEndListener {
                // On release, keeps the hue and saturation of the stored RGB and uses the bar
                // position as the HSV value. The resulting colour is then shown in the picker and
                // sent to the lamp.
                override fun onProgressChangedEnd(progress: Int) {
                    // A brightness-adjusted colour is not treated as a preset, so the preset
                    // highlight is cleared first.
                    noteCheckNotClick()

                    val hsv = FloatArray(3)
                    // Hue and saturation come from redNum, greenNum and blueNum, i.e. the last
                    // preset, picked or loaded colour, not from the current picker position.
                    Color.RGBToHSV(redNum, greenNum, blueNum, hsv)

                    // Divides progress by 100, kept to two decimal places with rounding mode 4
                    // (ROUND_HALF_UP). Progress 37 gives a value of 0.37, and 100 gives 1.00.
                    hsv[2] =
                        progress.toDouble().toBigDecimal().divide((100.0).toBigDecimal(), 2, 4)
                            .toFloat()
                    // Worked example: stored (255, 165, 0) has value 1.0. Releasing at 50 keeps
                    // its hue and saturation and scales every component by about half, giving
                    // roughly (128, 83, 0).
                    val color = Color.HSVToColor(hsv)
                    view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                        .setColor(color)
                    // The single-argument overload unpacks the channels and sends them to the
                    // lamp. This listener does not itself write redNum, greenNum or blueNum.
                    setRpColorLamp(color)
                }
            })

        // Resync handler, clicked from code by updateColor 300 ms after a load. It pushes the
        // stored RGB into the picker, then checks and enlarges the matching preset, or clears
        // every preset when none matches.
        view!!.findViewById<TextView>(R.id.text_view).setOnClickListener {
            try {
                view!!.findViewById<ColorPickerView>(R.id.cpv_color)
                    .setColor(Color.rgb(redNum, greenNum, blueNum))
                // isChecked is set from code on a button that is not pressed, so the radio group
                // listener skips its body and does not resend the colour.
                when {
                    redNum == 255 && greenNum == 0 && blueNum == 0 -> {
                        view!!.findViewById<RadioButton>(R.id.red).isChecked = true
                        view!!.findViewById<RadioButton>(R.id.red).width = 44
                        view!!.findViewById<RadioButton>(R.id.red).height = 44
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36
                    }
                    redNum == 255 && greenNum == 165 && blueNum == 0 -> {
                        view!!.findViewById<RadioButton>(R.id.orange).isChecked = true
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 44
                        view!!.findViewById<RadioButton>(R.id.orange).height = 44
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36
                    }
                    redNum == 255 && greenNum == 255 && blueNum == 0 -> {
                        view!!.findViewById<RadioButton>(R.id.yellow).isChecked = true
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 44
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 44
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36
                    }
                    redNum == 0 && greenNum == 255 && blueNum == 0 -> {
                        view!!.findViewById<RadioButton>(R.id.green).isChecked = true
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 44
                        view!!.findViewById<RadioButton>(R.id.green).height = 44
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36
                    }
                    redNum == 0 && greenNum == 0 && blueNum == 255 -> {
                        view!!.findViewById<RadioButton>(R.id.young).isChecked = true
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 44
                        view!!.findViewById<RadioButton>(R.id.young).height = 44
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36
                    }
                    // (6, 82, 121) selects the blue button; pure (0, 0, 255) is matched by the
                    // young branch above.
                    redNum == 6 && greenNum == 82 && blueNum == 121 -> {
                        view!!.findViewById<RadioButton>(R.id.blue).isChecked = true
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 44
                        view!!.findViewById<RadioButton>(R.id.blue).height = 44
                        view!!.findViewById<RadioButton>(R.id.purple).width = 36
                        view!!.findViewById<RadioButton>(R.id.purple).height = 36
                    }
                    redNum == 160 && greenNum == 32 && blueNum == 240 -> {
                        view!!.findViewById<RadioButton>(R.id.purple).isChecked = true
                        view!!.findViewById<RadioButton>(R.id.red).width = 36
                        view!!.findViewById<RadioButton>(R.id.red).height = 36
                        view!!.findViewById<RadioButton>(R.id.orange).width = 36
                        view!!.findViewById<RadioButton>(R.id.orange).height = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
                        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
                        view!!.findViewById<RadioButton>(R.id.green).width = 36
                        view!!.findViewById<RadioButton>(R.id.green).height = 36
                        view!!.findViewById<RadioButton>(R.id.young).width = 36
                        view!!.findViewById<RadioButton>(R.id.young).height = 36
                        view!!.findViewById<RadioButton>(R.id.blue).width = 36
                        view!!.findViewById<RadioButton>(R.id.blue).height = 36
                        view!!.findViewById<RadioButton>(R.id.purple).width = 44
                        view!!.findViewById<RadioButton>(R.id.purple).height = 44
                    }
                    else -> {
                        // Covers loaded colours that match no preset, such as (0, 0, 0) from the
                        // colorType "true" and switchState "02" paths.
                        noteCheckNotClick()
                    }
                }
            } catch (e: FileNotFoundException) {
                // Only FileNotFoundException is caught; it is printed and the handler ends.
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends a packed colour int to the lamp, split into its red, green and blue channels. A toast
     * with the result message is shown only when result.success is true; a failed result shows
     * nothing.
     */
    private fun setRpColorLamp(color: Int) {
        safeLaunch {
            val result = viewModel.newLampOpenColor(
                mDevice,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
            if (result.success) {
                ToastUtils.showToast(result.msg)
            }
        }
    }

    /**
     * Same lamp request as the packed-int overload, but taking the three components directly; used
     * by the preset and picker paths.
     */
    private fun setRgbColorLamp(
        red: Int, green: Int, blue: Int
    ) {
        safeLaunch {
            val result = viewModel.newLampOpenColor(
                mDevice,
                red,
                green,
                blue
            )
            if (result.success) {
                ToastUtils.showToast(result.msg)
            }
        }
    }

    /**
     * Does not contact the lamp. It converts the colour to HSV and shows the value component,
     * scaled to 0–100, on the bar and its label.
     */
    private fun setRpColorLamp(red: Int, green: Int, blue: Int) {
        val hsv = FloatArray(3)
        Log.d("setRpColorLamp: ", red.toString() + "green" + green + "blue" + blue)
        Color.RGBToHSV(red, green, blue, hsv)
        // The value is the largest component divided by 255. For example, (255, 165, 0) gives 1.0,
        // which becomes 100, and (0, 0, 0) gives 0.
        val brightness = (hsv[2] * 100).roundToInt()

        // Moves the bar without animation.
        view!!.findViewById<RectProgress>(R.id.rp_color)
            .setProgressNotAnim(brightness)
        view!!.findViewById<TextView>(R.id.tv_light).text = "亮度${brightness}%"
    }

    /**
     * Unchecks all seven presets and resizes each to 36 by 36. Used wherever the current colour
     * matches none of them, or when a brightness change replaces a preset.
     */
    private fun noteCheckNotClick() {
        view!!.findViewById<RadioButton>(R.id.red).isChecked = false
        view!!.findViewById<RadioButton>(R.id.red).width = 36
        view!!.findViewById<RadioButton>(R.id.red).height = 36
        view!!.findViewById<RadioButton>(R.id.orange).isChecked = false
        view!!.findViewById<RadioButton>(R.id.orange).width = 36
        view!!.findViewById<RadioButton>(R.id.orange).height = 36
        view!!.findViewById<RadioButton>(R.id.yellow).isChecked = false
        view!!.findViewById<RadioButton>(R.id.yellow).width = 36
        view!!.findViewById<RadioButton>(R.id.yellow).height = 36
        view!!.findViewById<RadioButton>(R.id.green).isChecked = false
        view!!.findViewById<RadioButton>(R.id.green).width = 36
        view!!.findViewById<RadioButton>(R.id.green).height = 36
        view!!.findViewById<RadioButton>(R.id.young).isChecked = false
        view!!.findViewById<RadioButton>(R.id.young).width = 36
        view!!.findViewById<RadioButton>(R.id.young).height = 36
        view!!.findViewById<RadioButton>(R.id.blue).isChecked = false
        view!!.findViewById<RadioButton>(R.id.blue).width = 36
        view!!.findViewById<RadioButton>(R.id.blue).height = 36
        view!!.findViewById<RadioButton>(R.id.purple).isChecked = false
        view!!.findViewById<RadioButton>(R.id.purple).width = 36
        view!!.findViewById<RadioButton>(R.id.purple).height = 36
    }

    /**
     * Reads the lamp state from device.property (JSON mapped to LampAction) and from
     * device.switchState. It then writes the stored RGB and the brightness bar, and after 300 ms
     * clicks text_view so that the picker and presets follow.
     */
    internal fun updateColor(device: Device) {
        // Gson maps the property JSON onto LampAction; a null result falls back to a
        // default-constructed LampAction.
        var lampAction = Gson().fromJson(device.property, LampAction::class.java)
        if (lampAction == null) {
            lampAction = LampAction()
        }
        // colorType is compared with the string "true". In that case the stored colour is zeroed
        // and the bar shows 0%.
        if (lampAction.colorType == "true") {
            redNum = 0
            greenNum = 0
            blueNum = 0
            setRpColorLamp(0, 0, 0)
            // view!! throws when the fragment has no view; the catch prints the exception and the
            // resync is skipped.
            try {
                //延时触发text_view点击，同步色块选中状态
                view!!.findViewById<TextView>(R.id.text_view).postDelayed(object : Runnable {
                    // Runs 300 ms later, so it uses null-safe lookups; the click runs the
                    // text_view handler set in bindListener.
                    override fun run() {
                        view?.findViewById<TextView>(R.id.text_view)?.performClick()
                    }
                }, 300)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // switchState "01" loads the saved colour and "02" zeroes it. Any other value leaves
            // the stored RGB unchanged before the resync below.
            if (device.switchState == "01") {
                val hsv = FloatArray(3)

                // red, green and blue are hex strings parsed with radix 16, e.g. "ff" gives 255
                // and "a5" gives 165. A null or non-hex string throws NumberFormatException, which
                // is not caught in this method.
                val color = Color.rgb(
                    Integer.valueOf(lampAction.red, 16),
                    Integer.valueOf(lampAction.green, 16),
                    Integer.valueOf(lampAction.blue, 16)
                )

                Color.RGBToHSV(
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color),
                    hsv
                )
                // The components are read back from the packed colour int, not taken from the
                // parsed strings.
                redNum = Color.red(color)
                greenNum = Color.green(color)
                blueNum = Color.blue(color)

                // The bar shows the saved colour's brightness; saved ff, a5 and 00 give 100%.
                setRpColorLamp(redNum, greenNum, blueNum)

            } else if (device.switchState == "02") {
                redNum = 0
                greenNum = 0
                blueNum = 0
                setRpColorLamp(0, 0, 0)
            }
            // Runs for every switchState value, so the picker and presets are resynced even when
            // the stored colour was not changed.
            try {
                //延时触发text_view点击，同步色块选中状态
                view!!.findViewById<TextView>(R.id.text_view).postDelayed(object : Runnable {
                    override fun run() {
                        view?.findViewById<TextView>(R.id.text_view)?.performClick()
                    }
                }, 300)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
