/*
 * Opens the zxing library's CaptureActivity with a scan config when the scan item is tapped. When
 * that screen returns, the decoded text is shown in a long toast. The config travels in the
 * "zxingConfig" extra, the result comes back in "codedContent", and REQUEST_CODE_AAA links the
 * two.
 */
package com.torbenix.module_user.ui.zxing

import android.content.Intent
import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torbenix.module_user.R
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig
import pers.dpal.common.widget.itemview.SimpleItemView

class ZxingActivity : AppCompatActivity() {

    private val REQUEST_CODE_AAA = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zxing)
        findViewById<SimpleItemView>(R.id.item_method_scan).setOnClickListener {
            scanCode()
        }
    }

    private fun scanCode() {
        val intent = Intent(this, CaptureActivity::class.java)
        val config = ZxingConfig()
        config.isPlayBeep = true
        config.isShake = true
        // Bar code decoding is turned off. The two colours below are passed as resource ids.
        config.isDecodeBarCode = false
        config.reactColor = R.color.app_color
        config.frameLineColor = R.color.app_color
        config.isFullScreenScan = false
        intent.putExtra("zxingConfig", config)
        startActivityForResult(intent, REQUEST_CODE_AAA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans, other request codes and a null result intent are ignored.
        if (requestCode == REQUEST_CODE_AAA && resultCode == Activity.RESULT_OK && data != null) {
            val content = data.getStringExtra("codedContent")
            Toast.makeText(this, content, Toast.LENGTH_LONG).show()
        }
    }

}
