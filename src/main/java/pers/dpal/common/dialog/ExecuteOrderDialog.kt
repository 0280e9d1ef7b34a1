/*
 * Shows a bottom-anchored sheet for editing a climate command: power, one of five modes, one of
 * two swing settings, one of four fan speeds and a temperature. The constructor values seed
 * mutable fields in initView, which also paints each section through the update helpers.
 * bindListener then wires the taps and the seek bar. Handlers that change a value write its field
 * first and then repaint from it, and the confirm button reads those same fields. Confirm
 * dismisses the sheet and passes the five current values to positiveListener; cancel dismisses it
 * and calls negativeListener.
 */
package pers.dpal.common.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import pers.dpal.common.R
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * The five constructor arguments are only starting values. The dialog edits its own field copies,
 * so a caller learns the outcome only through positiveListener.
 */
class ExecuteOrderDialog(private val onOff:Boolean, var pattern:Int, var direction:Int, var speed:Int, var degrees:Int
):BaseDialogFragment<Any>() {

    var positiveListener: ((recordswitch:Boolean, type : Int,directionType : Int,velocityType: Int,degreesNum: Int)->Unit)? = null
        @JvmName("positiveListener") set
    /**
     * Lets callers pass a trailing lambda. It only stores the listener, so a later call replaces
     * the earlier one.
     */
    fun setPositiveListener(listener: (recordswitch:Boolean, type : Int,directionType : Int,velocityType: Int,degreesNum: Int)->Unit) { positiveListener = listener }
    var negativeListener: (()->Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: ()->Unit) { negativeListener = listener }
    //电源
    var recordswitch = false

    //模式

    var type = 0 //0自动 1制冷 2除湿 3新风 4制热
    //风向
    var directionType = 0 //0自动摆风 1手动摆风
    //风速
    var velocityType = 0 // 0自动 1低 2中 3高
    //温度
    var degreesNum = 16

    /**
     * Every view id used below is found through requireView and findViewById with no null check,
     * so a layout lacking one of them fails at the first lookup of that id.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_execute_order
    }

    /**
     * Copies each constructor value into its field and paints the matching section. Later handlers
     * and the confirm callback read the field, not the constructor property.
     */
    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(MATCH_PARENT)
        // 开关 状态
        recordswitch = onOff
        // updatePage only handles visibility, enabling and the tab looks. The detail for mode,
        // swing and speed is painted by the calls below whatever the power state, so their labels
        // are already set if power is switched on later.
        updatePage(recordswitch)

        // 模式
        type = pattern
        // A mode outside 0..4 matches no branch in updateType, so the mode icons and label keep
        // whatever the layout gave them.
        updateType(type)

        // 风向
        directionType = direction
        updateDirectionType(directionType)

        // 风速
        velocityType = speed
        updateVelocityType(velocityType)

        //温度
        degreesNum = degrees
        // This local TextView shadows the constructor property named degrees, which was read on
        // the line above; from here on the name means the view.
        var degrees = requireView().findViewById<TextView>(R.id.tv_degrees)
        degrees.text = degreesNum.toString()

    }
    
    /**
     * Handlers that change a value follow one pattern: write the field, then call the matching
     * helper (or set tv_degrees directly for temperature). The tab handlers change only which
     * panel and tab look are shown.
     */
    override fun bindListener() {

        //开关状态
        var iv_switch = requireView().findViewById<ImageView>(R.id.iv_switch)
        // Tapping flips the power. Switching back on re-enables the three tabs but leaves the
        // mode, speed and swing panels hidden until a tab is tapped, because updatePage(true)
        // never touches their visibility.
        iv_switch.setOnClickListener(View.OnClickListener {
            if (recordswitch){
                recordswitch = false
                updatePage(recordswitch)
            }else{
                recordswitch = true
                updatePage(recordswitch)
            }
        })

        //取消按钮点击事件
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The sheet is dismissed before the callback runs. The callback gets no values and is
            // skipped when none is set.
            dismiss()
            negativeListener?.invoke()
        }
        //确定按钮点击事件
        requireView().findViewById<TextView>(R.id.tv_determine).setOnClickListener {
            dismiss()
            // Sends the fields as they stand, including every edit made while the sheet was open;
            // for example, opening with degrees 24 and tapping plus twice delivers 26. Turning
            // power off does not reset the other four values, so they are still sent.
            positiveListener?.invoke(recordswitch,type ,directionType ,velocityType ,degreesNum)
        }

        //模式

        requireView().findViewById<ImageView>(R.id.iv_model).setOnClickListener(View.OnClickListener {
            // Selects the mode tab: its icon and text take the #024AFF look, the other two tabs
            // take #95B3FF, and of the three panels only layout_model is made visible.
            ImageLoader.loadImage(R.drawable.icon_pattern_true,requireView().findViewById<ImageView>(R.id.iv_model))
            ImageLoader.loadImage(R.drawable.icon_speed_false,requireView().findViewById<ImageView>(R.id.iv_speed))
            ImageLoader.loadImage(R.drawable.icon_direction_false,requireView().findViewById<ImageView>(R.id.iv_direction))
            requireView().findViewById<LinearLayout>(R.id.layout_model).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_speed).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_direction).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_model).setTextColor(Color.parseColor("#024AFF"))
            requireView().findViewById<TextView>(R.id.tv_speed).setTextColor(Color.parseColor("#95B3FF"))
            requireView().findViewById<TextView>(R.id.tv_direction).setTextColor(Color.parseColor("#95B3FF"))

            // All five mode buttons are first reset to plain icons and #AFAFAF text. updateType
            // then re-highlights the one matching type, and if type is outside 0..4 they all stay
            // plain.
            ImageLoader.loadImage(R.drawable.icon_automatic,requireView().findViewById<ImageView>(R.id.iv_automatic))
            ImageLoader.loadImage(R.drawable.icon_refrigeration,requireView().findViewById<ImageView>(R.id.iv_refrigeration))
            ImageLoader.loadImage(R.drawable.icon_dehumidification,requireView().findViewById<ImageView>(R.id.iv_dehumidification))
            ImageLoader.loadImage(R.drawable.icon_freshair,requireView().findViewById<ImageView>(R.id.iv_freshair))
            ImageLoader.loadImage(R.drawable.icon_heating,requireView().findViewById<ImageView>(R.id.iv_heating))
            requireView().findViewById<TextView>(R.id.tv_automatic).setTextColor(Color.parseColor("#AFAFAF"))
            requireView().findViewById<TextView>(R.id.tv_refrigeration).setTextColor(Color.parseColor("#AFAFAF"))
            requireView().findViewById<TextView>(R.id.tv_dehumidification).setTextColor(Color.parseColor("#AFAFAF"))
            requireView().findViewById<TextView>(R.id.tv_freshair).setTextColor(Color.parseColor("#AFAFAF"))
            requireView().findViewById<TextView>(R.id.tv_heating).setTextColor(Color.parseColor("#AFAFAF"))
            updateType(type)
        })




        //风速
        requireView().findViewById<ImageView>(R.id.iv_speed).setOnClickListener(View.OnClickListener {
            // The speed tab gets the same highlighting as the mode tab and shows only
            // layout_speed. The seek bar is not refreshed here, since updateVelocityType set its
            // position whenever the speed last changed.
            ImageLoader.loadImage(R.drawable.icon_pattern_false,requireView().findViewById<ImageView>(R.id.iv_model))
            ImageLoader.loadImage(R.drawable.icon_speed_true,requireView().findViewById<ImageView>(R.id.iv_speed))
            ImageLoader.loadImage(R.drawable.icon_direction_false,requireView().findViewById<ImageView>(R.id.iv_direction))
            requireView().findViewById<LinearLayout>(R.id.layout_model).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_speed).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.layout_direction).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_model).setTextColor(Color.parseColor("#95B3FF"))
            requireView().findViewById<TextView>(R.id.tv_speed).setTextColor(Color.parseColor("#024AFF"))
            requireView().findViewById<TextView>(R.id.tv_direction).setTextColor(Color.parseColor("#95B3FF"))

        })

        //风向

        requireView().findViewById<ImageView>(R.id.iv_direction).setOnClickListener(View.OnClickListener {
            ImageLoader.loadImage(R.drawable.icon_pattern_false,requireView().findViewById<ImageView>(R.id.iv_model))
            ImageLoader.loadImage(R.drawable.icon_speed_false,requireView().findViewById<ImageView>(R.id.iv_speed))
            ImageLoader.loadImage(R.drawable.icon_direction_true,requireView().findViewById<ImageView>(R.id.iv_direction))
            requireView().findViewById<LinearLayout>(R.id.layout_model).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_speed).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_direction).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_model).setTextColor(Color.parseColor("#95B3FF"))
            requireView().findViewById<TextView>(R.id.tv_speed).setTextColor(Color.parseColor("#95B3FF"))
            requireView().findViewById<TextView>(R.id.tv_direction).setTextColor(Color.parseColor("#024AFF"))

            // The swing buttons are reset to plain looks, then updateDirectionType repaints them.
            // The reset gives iv_updown icon_updown, which the helper replaces with an icon_manual
            // drawable when directionType is 0 or 1.
            ImageLoader.loadImage(R.drawable.icon_about,requireView().findViewById<ImageView>(R.id.iv_about))
            ImageLoader.loadImage(R.drawable.icon_updown,requireView().findViewById<ImageView>(R.id.iv_updown))
            requireView().findViewById<TextView>(R.id.tv_about).setTextColor(Color.parseColor("#AFAFAF"))
            requireView().findViewById<TextView>(R.id.tv_updown).setTextColor(Color.parseColor("#AFAFAF"))
            updateDirectionType(directionType)
        })

        // 模式切换类型

        requireView().findViewById<ImageView>(R.id.iv_automatic).setOnClickListener(View.OnClickListener{
           // Each mode button stores its code and repaints; that code is what the confirm callback
           // later sends as type.
           type = 0
            updateType(type)
        })
        requireView().findViewById<ImageView>(R.id.iv_refrigeration).setOnClickListener(View.OnClickListener{
           type = 1
            updateType(type)
        })
        requireView().findViewById<ImageView>(R.id.iv_dehumidification).setOnClickListener(View.OnClickListener{
           type = 2
            updateType(type)
        })
        requireView().findViewById<ImageView>(R.id.iv_freshair).setOnClickListener(View.OnClickListener{
           type = 3
            updateType(type)
        })
        requireView().findViewById<ImageView>(R.id.iv_heating).setOnClickListener(View.OnClickListener{
           type = 4
            updateType(type)
        })

        // 风向切换类型

        requireView().findViewById<ImageView>(R.id.iv_about).setOnClickListener(View.OnClickListener {
            // 0 and 1 are the only swing codes updateDirectionType paints.
            directionType = 0
            updateDirectionType(directionType)
        })
        requireView().findViewById<ImageView>(R.id.iv_updown).setOnClickListener(View.OnClickListener {
            directionType = 1
            updateDirectionType(directionType)
        })

        //温度调节
        requireView().findViewById<ImageView>(R.id.iv_reduce).setOnClickListener(View.OnClickListener {
            // The guard stops a step below 16: at 16, minus leaves 16, and from 20 one minus gives
            // 19. The text is rewritten either way.
            if (degreesNum > 16){
                degreesNum -= 1
            }
            var degrees = requireView().findViewById<TextView>(R.id.tv_degrees)
            degrees.text = degreesNum.toString()
        })

        requireView().findViewById<ImageView>(R.id.iv_plus).setOnClickListener(View.OnClickListener {
            // The upper guard mirrors the lower one: 30 plus gives 31, and a further plus leaves
            // 31. Only these handlers apply the 16..31 bounds; the starting value from the
            // constructor is shown as given.
            if (degreesNum < 31){
                degreesNum += 1
            }
            var degrees = requireView().findViewById<TextView>(R.id.tv_degrees)
            degrees.text = degreesNum.toString()
        })

        //速度切换类型
        requireView().findViewById<SeekBar>(R.id.seekbar_speed).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Left empty, so velocityType and the speed label change only when the thumb is
            // released, not while dragging. It also means the progress set inside
            // updateVelocityType triggers nothing here.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // On release the bar's progress is mapped straight to a speed code; for example,
            // releasing at 2 sets velocityType to 2 and the label to the medium-speed name. A
            // progress outside 0..3 matches no branch and leaves velocityType as it was.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                when(requireView().findViewById<SeekBar>(R.id.seekbar_speed).progress){
                    0 ->{
                        velocityType = 0
                        updateVelocityType(velocityType)
                    }
                    1 ->{
                        velocityType = 1
                        updateVelocityType(velocityType)
                    }
                    2 ->{
                        velocityType = 2
                        updateVelocityType(velocityType)
                    }
                    3 ->{
                        velocityType = 3
                        updateVelocityType(velocityType)
                    }
                }
            }
        })
    }

    /**
     * Applies the power state to the whole sheet. On returns the three tabs to their unselected
     * look and enables them, but reopens no detail panel. Off greys and disables the tabs and
     * hides the temperature buttons, cl_layout, all three panels and the three summary labels.
     */
    private fun updatePage(onoff: Boolean){
        if (onoff){
            requireView().findViewById<ImageView>(R.id.iv_plus).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_reduce).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_layout).visibility = View.VISIBLE

            ImageLoader.loadImage(R.drawable.icon_switch_true,requireView().findViewById<ImageView>(R.id.iv_switch))
            ImageLoader.loadImage(R.drawable.icon_pattern_false,requireView().findViewById<ImageView>(R.id.iv_model))
            ImageLoader.loadImage(R.drawable.icon_speed_false,requireView().findViewById<ImageView>(R.id.iv_speed))
            ImageLoader.loadImage(R.drawable.icon_direction_false,requireView().findViewById<ImageView>(R.id.iv_direction))
            requireView().findViewById<TextView>(R.id.tv_model).setTextColor(Color.parseColor("#95B3FF"))
            requireView().findViewById<TextView>(R.id.tv_speed).setTextColor(Color.parseColor("#95B3FF"))
            requireView().findViewById<TextView>(R.id.tv_direction).setTextColor(Color.parseColor("#95B3FF"))
            // Enabling is needed because the off branch disabled these ImageViews, and a disabled
            // view does not perform clicks, so the tab handlers cannot fire while power is off.
            requireView().findViewById<ImageView>(R.id.iv_model).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_speed).setEnabled(true)
            requireView().findViewById<ImageView>(R.id.iv_direction).setEnabled(true)
            requireView().findViewById<TextView>(R.id.tv_text_pattern).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_text_speed).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_text_direction).visibility = View.VISIBLE
        }else{
            ImageLoader.loadImage(R.drawable.icon_switch_false,requireView().findViewById<ImageView>(R.id.iv_switch))
            ImageLoader.loadImage(R.drawable.icon_pattern,requireView().findViewById<ImageView>(R.id.iv_model))
            ImageLoader.loadImage(R.drawable.icon_windspeed,requireView().findViewById<ImageView>(R.id.iv_speed))
            ImageLoader.loadImage(R.drawable.icon_winddirection,requireView().findViewById<ImageView>(R.id.iv_direction))
            requireView().findViewById<TextView>(R.id.tv_model).setTextColor(Color.parseColor("#AFAFAF"))
            requireView().findViewById<TextView>(R.id.tv_speed).setTextColor(Color.parseColor("#AFAFAF"))
            requireView().findViewById<TextView>(R.id.tv_direction).setTextColor(Color.parseColor("#AFAFAF"))
            requireView().findViewById<ImageView>(R.id.iv_model).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_speed).setEnabled(false)
            requireView().findViewById<ImageView>(R.id.iv_direction).setEnabled(false)
            // Hiding the plus and minus buttons means degreesNum cannot change while power is off.
            // It keeps its last value, which confirm still sends.
            requireView().findViewById<ImageView>(R.id.iv_plus).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_reduce).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_model).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_speed).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_direction).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_layout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_text_pattern).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_text_speed).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_text_direction).visibility = View.GONE
        }
    }

    //模式
    private fun updateType(mode: Int){
        // In each branch exactly one mode icon gets its _true drawable and #024AFF text, while the
        // other four get plain icons and #AFAFAF. Every branch sets all five, so no earlier
        // highlight lingers. tv_text_pattern gets the chosen mode's name, and any other value
        // changes nothing.
        when (mode){
            0->{
                ImageLoader.loadImage(R.drawable.icon_automatic_true,requireView().findViewById<ImageView>(R.id.iv_automatic))
                ImageLoader.loadImage(R.drawable.icon_refrigeration,requireView().findViewById<ImageView>(R.id.iv_refrigeration))
                ImageLoader.loadImage(R.drawable.icon_dehumidification,requireView().findViewById<ImageView>(R.id.iv_dehumidification))
                ImageLoader.loadImage(R.drawable.icon_freshair,requireView().findViewById<ImageView>(R.id.iv_freshair))
                ImageLoader.loadImage(R.drawable.icon_heating,requireView().findViewById<ImageView>(R.id.iv_heating))
                requireView().findViewById<TextView>(R.id.tv_automatic).setTextColor(Color.parseColor("#024AFF"))
                requireView().findViewById<TextView>(R.id.tv_refrigeration).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_dehumidification).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_freshair).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_heating).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_text_pattern).text = "自动"
            }
            1->{
                ImageLoader.loadImage(R.drawable.icon_automatic,requireView().findViewById<ImageView>(R.id.iv_automatic))
                ImageLoader.loadImage(R.drawable.icon_refrigeration_true,requireView().findViewById<ImageView>(R.id.iv_refrigeration))
                ImageLoader.loadImage(R.drawable.icon_dehumidification,requireView().findViewById<ImageView>(R.id.iv_dehumidification))
                ImageLoader.loadImage(R.drawable.icon_freshair,requireView().findViewById<ImageView>(R.id.iv_freshair))
                ImageLoader.loadImage(R.drawable.icon_heating,requireView().findViewById<ImageView>(R.id.iv_heating))
                requireView().findViewById<TextView>(R.id.tv_automatic).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_refrigeration).setTextColor(Color.parseColor("#024AFF"))
                requireView().findViewById<TextView>(R.id.tv_dehumidification).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_freshair).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_heating).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_text_pattern).text = "制冷"
            }
            2->{
                ImageLoader.loadImage(R.drawable.icon_automatic,requireView().findViewById<ImageView>(R.id.iv_automatic))
                ImageLoader.loadImage(R.drawable.icon_refrigeration,requireView().findViewById<ImageView>(R.id.iv_refrigeration))
                ImageLoader.loadImage(R.drawable.icon_dehumidification_true,requireView().findViewById<ImageView>(R.id.iv_dehumidification))
                ImageLoader.loadImage(R.drawable.icon_freshair,requireView().findViewById<ImageView>(R.id.iv_freshair))
                ImageLoader.loadImage(R.drawable.icon_heating,requireView().findViewById<ImageView>(R.id.iv_heating))
                requireView().findViewById<TextView>(R.id.tv_automatic).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_refrigeration).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_dehumidification).setTextColor(Color.parseColor("#024AFF"))
                requireView().findViewById<TextView>(R.id.tv_freshair).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_heating).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_text_pattern).text = "除湿"
            }
            3->{
                ImageLoader.loadImage(R.drawable.icon_automatic,requireView().findViewById<ImageView>(R.id.iv_automatic))
                ImageLoader.loadImage(R.drawable.icon_refrigeration,requireView().findViewById<ImageView>(R.id.iv_refrigeration))
                ImageLoader.loadImage(R.drawable.icon_dehumidification,requireView().findViewById<ImageView>(R.id.iv_dehumidification))
                ImageLoader.loadImage(R.drawable.icon_freshair_true,requireView().findViewById<ImageView>(R.id.iv_freshair))
                ImageLoader.loadImage(R.drawable.icon_heating,requireView().findViewById<ImageView>(R.id.iv_heating))
                requireView().findViewById<TextView>(R.id.tv_automatic).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_refrigeration).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_dehumidification).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_freshair).setTextColor(Color.parseColor("#024AFF"))
                requireView().findViewById<TextView>(R.id.tv_heating).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_text_pattern).text = "新风"
            }
            4->{
                ImageLoader.loadImage(R.drawable.icon_automatic,requireView().findViewById<ImageView>(R.id.iv_automatic))
                ImageLoader.loadImage(R.drawable.icon_refrigeration,requireView().findViewById<ImageView>(R.id.iv_refrigeration))
                ImageLoader.loadImage(R.drawable.icon_dehumidification,requireView().findViewById<ImageView>(R.id.iv_dehumidification))
                ImageLoader.loadImage(R.drawable.icon_freshair,requireView().findViewById<ImageView>(R.id.iv_freshair))
                ImageLoader.loadImage(R.drawable.icon_heating_true,requireView().findViewById<ImageView>(R.id.iv_heating))
                requireView().findViewById<TextView>(R.id.tv_automatic).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_refrigeration).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_dehumidification).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_freshair).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_heating).setTextColor(Color.parseColor("#024AFF"))
                requireView().findViewById<TextView>(R.id.tv_text_pattern).text = "制热"
            }
        }
    }

    //风向
    private fun updateDirectionType(mode: Int){
        // The same one-of-two painting applies to swing: 0 highlights iv_about and 1 highlights
        // iv_updown, using the icon_manual pair. tv_text_direction gets the matching name, and any
        // other value changes nothing.
        when (mode){
            0->{
                ImageLoader.loadImage(R.drawable.icon_about_true,requireView().findViewById<ImageView>(R.id.iv_about))
                ImageLoader.loadImage(R.drawable.icon_manual,requireView().findViewById<ImageView>(R.id.iv_updown))
                requireView().findViewById<TextView>(R.id.tv_about).setTextColor(Color.parseColor("#024AFF"))
                requireView().findViewById<TextView>(R.id.tv_updown).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_text_direction).text = "自动摆风"
            }
            1->{
                ImageLoader.loadImage(R.drawable.icon_about,requireView().findViewById<ImageView>(R.id.iv_about))
                ImageLoader.loadImage(R.drawable.icon_manual_true,requireView().findViewById<ImageView>(R.id.iv_updown))
                requireView().findViewById<TextView>(R.id.tv_about).setTextColor(Color.parseColor("#AFAFAF"))
                requireView().findViewById<TextView>(R.id.tv_updown).setTextColor(Color.parseColor("#024AFF"))
                requireView().findViewById<TextView>(R.id.tv_text_direction).text = "手动摆风"
            }
        }
    }

    //风速
    fun updateVelocityType(mode: Int){
        // Unlike the other helpers this one is public, but it works only while the view exists,
        // since requireView throws IllegalStateException otherwise. The bar's progress is set to
        // the code itself, so speed codes and progress share the values 0..3. Setting it fires
        // onProgressChanged with fromUser false, which does nothing.
        when (mode){
            0 ->{
                requireView().findViewById<SeekBar>(R.id.seekbar_speed).progress = 0
                requireView().findViewById<TextView>(R.id.tv_text_speed).text = "自动"
            }
            1 ->{
                requireView().findViewById<SeekBar>(R.id.seekbar_speed).progress = 1
                requireView().findViewById<TextView>(R.id.tv_text_speed).text = "低速"
            }
            2 ->{
                requireView().findViewById<SeekBar>(R.id.seekbar_speed).progress = 2
                requireView().findViewById<TextView>(R.id.tv_text_speed).text = "中速"
            }
            3 ->{
                requireView().findViewById<SeekBar>(R.id.seekbar_speed).progress = 3
                requireView().findViewById<TextView>(R.id.tv_text_speed).text = "高速"
            }
        }
    }

}
