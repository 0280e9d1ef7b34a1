/*
 * Hosts a four-tab picker of scene execution devices and routes the chosen devices to the next
 * configuration screen. On start it loads any devices already chosen from the intent into the view
 * model, then adds Zigbee, IR, gateway and group tabs, each paired with a fragment. The view
 * model's selectDevices holds the current choice and selectCount drives the counter label.
 * Pressing complete serializes the choice to JSON and, based on the first device's identifiers,
 * opens a function picker or a curtain details screen for a result, which is forwarded or
 * repackaged under "add_execute" before this activity finishes.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectdevice

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.Gravity
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.angcyo.tablayout.DslTabLayout
import com.angcyo.tablayout.delegate2.ViewPager2Delegate
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.selectdevice.executedevice.SelectExecuteDeviceFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.curtaindetails.CurtainDetailsActivity
import com.torbenix.module_scene.ui.scene.executedevice.Proper
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.ToastUtils

/**
 * Request code used both when launching the function picker and when matching its result in
 * onActivityResult.
 */
val REQUEST_EXECUTE_SWITCH = 1000

class SelectExecuteDeviceActivity :
    BaseViewModelActivity<SelectExecuteDeviceViewModel>() {


    override fun getLayoutId(): Int {
        return R.layout.activity_select_scene_execute_device
    }

    override fun initView() {
//        当前选择设备
        val exe = intent.getStringExtra("selected_execute")
        // The extra holds JSON; when it is absent the view model keeps whatever executeDevices it
        // already had.
        if(exe != null) {
            val gson = Gson()
            // The anonymous subclass keeps List<Device> available at runtime so Gson builds Device
            // objects rather than generic maps.
            val executeDeviceListTypeToken = object : TypeToken<List<Device>>() {};
            viewModel.executeDevices = gson.fromJson(exe,executeDeviceListTypeToken.type);
        }
//        插入设备类型 Tab
        arrayOf(DeviceType.ZIGBEE, DeviceType.IR, DeviceType.GATEWAY, DeviceType.GROUP).run {
            // Tabs are added in the same order as the fragments below, because the pager and tab
            // layout are paired by index: ZIGBEE is 0, IR 1, GATEWAY 2, GROUP 3.
            this.forEach {
                val textView = TextView(AppHelper.getContext())
                textView.setPadding(DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(12f), 0)
                textView.gravity = Gravity.CENTER
                textView.text = it.typeName
                findViewById<DslTabLayout>(R.id.tl_device).addView(textView)
            }
        }
        val fragments = ArrayList<Fragment>()
        fragments.add(
            SelectExecuteDeviceFragment.newInstance(
            DeviceType.ZIGBEE))
        fragments.add(SelectExecuteDeviceFragment.newInstance(
            DeviceType.IR))
        fragments.add(SelectExecuteDeviceFragment.newInstance(
            DeviceType.GATEWAY))
        fragments.add(SelectExecuteDeviceFragment.newInstance(
            DeviceType.GROUP))
        val vpAdapter = SimpleVPAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vp_device).adapter = vpAdapter
        // Binds the pager to the tab layout so their selected positions follow each other.
        ViewPager2Delegate( findViewById<ViewPager2>(R.id.vp_device),
            findViewById<DslTabLayout>(R.id.tl_device))
    }

    override fun bindListener() {
        // The observer is tied to this activity's lifecycle, so the label only updates while the
        // activity is active.
        viewModel.selectCount.observe(this, {
            findViewById<TextView>(R.id.tv_selected_device_num).text = "已选择${it}个设备"
        })


        findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            if(viewModel.selectDevices.isNotEmpty()){
                val gson = Gson()
                val str = gson.toJson(viewModel.selectDevices)
                // Reparses the JSON as ArrayList<Device> so the first entry's fields can be
                // compared; str itself is what gets passed on.
                val endSStr = gson.fromJson<ArrayList<Device>>(str,DeviceListTypeToken().type)
                // Only the first selected device decides the route: odIndex "0FAA", deviceType
                // "0D" and productType "02" open the picker with function 6; the same odIndex and
                // productType with deviceType "0E" open curtain details; anything else opens the
                // picker with function 5.
                if(endSStr[0].odIndex.equals("0FAA") && endSStr[0].deviceType.equals("0D") && endSStr[0].productType.equals("02")){
                    val intent = Intent(this, SelectFunctionActivity::class.java)
                    intent.putExtra("function",6)
                    intent.putExtra("target", str)
                    startActivityForResult(intent, REQUEST_EXECUTE_SWITCH)
                }else if(endSStr[0].odIndex.equals("0FAA") && endSStr[0].deviceType.equals("0E") && endSStr[0].productType.equals("02")){
                    // Posted as sticky, so EventBus keeps the event for subscribers that register
                    // after this call.
                    EventBus.getDefault().postSticky(Proper(1,true,0,
                        null,null))
                    val intent = Intent(AppHelper.getContext(), CurtainDetailsActivity::class.java)
                    intent.putExtra("target", str)
                    intent.putExtra("identification", 1)
                    // Request code 10 is matched by the second branch of onActivityResult.
                    startActivityForResult(
                        intent,
                        10
                    )
                }
                else{
                    val intent = Intent(this, SelectFunctionActivity::class.java)
                    intent.putExtra("function",5)
                    intent.putExtra("target", str)
                    startActivityForResult(intent, REQUEST_EXECUTE_SWITCH)
                }
            }  else{
                ToastUtils.showToast("请选择执行设备")
            }
        }
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the function picker is passed back unchanged; any other result code
        // leaves this screen open.
        if (requestCode == REQUEST_EXECUTE_SWITCH) {
            if (resultCode == Activity.RESULT_OK) {
                this.setResult(resultCode, data)
                finish()
            }
        }else if(requestCode == 10){
            if (data != null) {
                val intent = Intent()
                val gson3 = Gson()
                val jsonList3 = gson3.toJson(data.getParcelableArrayListExtra<Parcelable>("executes"))
                intent.putExtra("add_execute", jsonList3)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }else if (resultCode == 111) {
            val intent = Intent()
            val gson2 = Gson()
            val jsonList2 = gson2.toJson(data!!.getParcelableArrayListExtra<Parcelable>("executes"))
            intent.putExtra("add_execute", jsonList2)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
