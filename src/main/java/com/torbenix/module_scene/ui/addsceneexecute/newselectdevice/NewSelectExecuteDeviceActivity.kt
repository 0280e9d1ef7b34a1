/*
 * Lets the user pick a category of execute target, then opens a picker for it and passes that
 * picker's OK result back to the caller before closing. Zigbee, IR, gateway and group open
 * NewSelectExecuteTypeActivity with the matching DeviceType. The scene row opens
 * SelectCombinedSceneActivity. The incoming "selected_execute" string goes unchanged to each
 * child. initView reads the launch extras before initData uses autoType to decide whether the
 * scene row is shown. The two request codes tell onActivityResult which child answered, and so how
 * its result is repackaged.
 */
package com.torbenix.module_scene.ui.addsceneexecute.newselectdevice

import android.app.Activity
import android.content.Intent
import android.view.View
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select.NewSelectExecuteTypeActivity
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select.NewSelectExecuteTypeViewModel
import com.torbenix.module_scene.ui.addsceneexecute.selectcombinedscene.SelectCombinedSceneActivity
import com.torbenix.service_device.config.DeviceType
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * SELECTED_TYPE is the extra key for the DeviceType type value. The two request codes separate
 * results from the type picker and the scene picker.
 */
val SELECTED_TYPE = "TYPE"
val NEW_ADD_EXECUTE = 1000
val NEW_ADD_AUTO_EXECUTE = 1001

class NewSelectExecuteDeviceActivity :  BaseViewModelActivity<NewSelectExecuteTypeViewModel>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_new_select_execute_device
    }
    /**
     * Both fields stay null when the launching Intent lacks the extra, and deviceString is then
     * forwarded to children as null.
     */
    var deviceString: String? = null
    var autoType: String? = null

    override fun initView() {
        val selectDevice = intent.getStringExtra("selected_execute")
        if(selectDevice != null) {
            deviceString = selectDevice
        }
        val autoSelectDevice = intent.getStringExtra("autoType")
        if(autoSelectDevice != null) {
            autoType  = autoSelectDevice
        }

    }

    override fun initData() {
      // Hides the scene row and its companion view when autoType is null or empty. Any non-empty
      // value shows them.
      if(autoType.isNullOrEmpty()){
          findViewById<SimpleItemView>(R.id.siv_scene).visibility  = View.GONE
          findViewById<View>(R.id.view_scene).visibility  = View.GONE
      }else{
          findViewById<SimpleItemView>(R.id.siv_scene).visibility = View.VISIBLE
          findViewById<View>(R.id.view_scene).visibility  = View.VISIBLE
      }


    }

    override fun bindListener() {
        findViewById<SimpleItemView>(R.id.siv_zigbee).setOnClickListener{
            // A child screen opens only when IdsUtils.isFastClick() returns true. The four device
            // rows differ only in the DeviceType they send.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, NewSelectExecuteTypeActivity::class.java)
                intent.putExtra(SELECTED_TYPE, DeviceType.ZIGBEE.type)
                intent.putExtra("selected_execute", deviceString)
                startActivityForResult(intent, NEW_ADD_EXECUTE)
            }
        }
        findViewById<SimpleItemView>(R.id.siv_ir).setOnClickListener{
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, NewSelectExecuteTypeActivity::class.java)
                intent.putExtra(SELECTED_TYPE, DeviceType.IR.type)
                intent.putExtra("selected_execute", deviceString)
                startActivityForResult(intent, NEW_ADD_EXECUTE)
            }
        }
        findViewById<SimpleItemView>(R.id.siv_gateway).setOnClickListener{
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, NewSelectExecuteTypeActivity::class.java)
                intent.putExtra(SELECTED_TYPE, DeviceType.GATEWAY.type)
                intent.putExtra("selected_execute", deviceString)
                startActivityForResult(intent, NEW_ADD_EXECUTE)
            }
        }
        findViewById<SimpleItemView>(R.id.siv_group).setOnClickListener{
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, NewSelectExecuteTypeActivity::class.java)
                intent.putExtra(SELECTED_TYPE, DeviceType.GROUP.type)
                intent.putExtra("selected_execute", deviceString)
                startActivityForResult(intent, NEW_ADD_EXECUTE)
            }
        }
        // Unlike the device rows, this one sends no SELECTED_TYPE and uses NEW_ADD_AUTO_EXECUTE,
        // so its result takes the second branch below.
        findViewById<SimpleItemView>(R.id.siv_scene).setOnClickListener{
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, SelectCombinedSceneActivity::class.java)
                intent.putExtra("selected_execute", deviceString)
                startActivityForResult(intent, NEW_ADD_AUTO_EXECUTE)
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancel, is ignored and this screen stays
        // open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == NEW_ADD_EXECUTE) {
                // The type picker's whole Intent is forwarded as-is, with all its extras.
                setResult(Activity.RESULT_OK, data)
                finish()
            }else if(requestCode == NEW_ADD_AUTO_EXECUTE){
                // For the scene picker only "add_execute" is copied into a new Intent. If data is
                // null, that extra is null.
                val intent = Intent()
                intent.putExtra("add_execute", data?.getStringExtra("add_execute"))
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }
}
