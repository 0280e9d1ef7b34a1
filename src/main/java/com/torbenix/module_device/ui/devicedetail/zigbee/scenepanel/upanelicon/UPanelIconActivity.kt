/*
 * Lets the user pick one of 33 panel button icons and returns the chosen code to the caller.
 * initView reads the current code from the U_ICON extra and fills a five-column grid with the
 * codes. If that code is in the list, it is preselected and previewed. Item clicks move the
 * selection and refresh the preview. The confirm button sends back the selected code under the
 * same extra with RESULT_OK and closes the screen.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.scenepanel.upanelicon

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.util.DeviceUtil

import pers.dpal.common.base.BaseActivity
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.util.ResUtil
import pers.dpal.common.util.imageloader.ImageLoader

class UPanelIconActivity : BaseActivity<Any>() {

    private val iconRVAdapter = SelectUPanelIconRVAdapter()
    /**
     * Becomes null when the caller passed no U_ICON extra.
     */
    var previousIcon: String? = ""

    override fun getLayoutId() = R.layout.activity_u_panel_icon

    override fun initView() {
        previousIcon = intent.getStringExtra(U_ICON)
        findViewById<RecyclerView>(R.id.rv_button_icons).layoutManager = GridLayoutManager(this, 5)
        findViewById<RecyclerView>(R.id.rv_button_icons).adapter = iconRVAdapter

        findViewById<RecyclerView>(R.id.rv_button_icons).addItemDecoration(
            GridItemDecoration(
                this,
                35f,
                0f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )
        val iconList = ArrayList<String>()
        // Builds the codes 01 to 33 and zero-pads single digits, so 7 becomes "07", which matches
        // the drawable names the adapter looks up.
        for (i in 1..33) {
            iconList.add(i.toString().run {
                if (length == 1) "0$this" else this
            })
        }
        iconRVAdapter.addAll(iconList)
        val position = iconList.indexOf(previousIcon)
        // A missing or unknown code gives -1, which leaves the selection at index 0 and the
        // preview empty.
        if (position >= 0) {
            showPreviewIcon(previousIcon!!)
            iconRVAdapter.selectPosition = position
        }
        iconRVAdapter.notifyDataSetChanged()
    }

    override fun initData() {

    }

    override fun bindListener() {
        iconRVAdapter.setOnItemClickListener { _, position ->
            iconRVAdapter.selectPosition = position
            iconRVAdapter.notifyDataSetChanged()
            showPreviewIcon(iconRVAdapter.getItem(position))
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // If nothing was preselected or clicked, the first code, "01", is returned.
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra(U_ICON, iconRVAdapter.getItem(iconRVAdapter.selectPosition))
            )
            finish()
        }
    }

    private fun showPreviewIcon(preview: String) {
        val iconId = ResUtil.getResourceID(this, "drawable", "icon_panel_button_$preview")
        ImageLoader.loadImage(iconId, findViewById<ImageView>(R.id.iv_preview_icon))
        findViewById<TextView>(R.id.tv_preview_name).text = DeviceUtil.getScenePanelButtonName(preview)
    }

}
