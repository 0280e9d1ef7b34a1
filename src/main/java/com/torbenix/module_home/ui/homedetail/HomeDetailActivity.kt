/*
 * Shows one home's details and lets the user edit its name, wallpaper and region, delete it,
 * transfer it, or open related screens. The id from the launching intent goes to the view model,
 * and initHome collects the stored home into the views and into viewModel.home. Each edit changes
 * that shared home object in place and then calls modifyHome. A successful save calls initHome
 * again, so the screen shows what was stored, not the local change. The region is kept as one
 * "province-city-area" string; initHome splits it into fields that preselect the region pickers,
 * and the address screen is opened only after location permission is granted.
 */
package com.torbenix.module_home.ui.homedetail

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.torbenix.module_home.R
import com.torbenix.module_home.ui.homedetail.location.LocationActivity
import com.torbenix.module_home.ui.openshare.OpenShareActivity
import com.torbenix.module_home.ui.roommanage.RoomManageActivity
import com.torbenix.module_home.ui.sharedother.SharedOtherActivity
import com.torbenix.module_home.ui.sharemanager.ShareManageActivity
import com.torbenix.service_home.db.entity.Home
import com.google.gson.Gson
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.json.JSONArray
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.PermissionDialog
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.dialog.cityPickerviewDialog
import pers.dpal.common.entity.CardBean
import pers.dpal.common.entity.JsonBean2
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.GetJsonDataUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * home_id is set in initView, and initHome, the delete call and every screen launched here read
 * it, so initView has to run before initData and before any listener fires.
 */
@SuppressLint("SetTextI18n", "MissingPermission")
class HomeDetailActivity : BaseViewModelActivity<HomeDetailViewModel>() {

    /**
     * Counts the user's homes whose appUserHomeRelation is 0. The transfer item is refused unless
     * this is above 1.
     */
    var homeNumber:Int = 0
    /**
     * These three indices are set by showAddressPicker. When no name matches, each keeps its
     * previous value, which starts at 0.
     */
    var provinceInt: Int = 0
    var cityInt: Int = 0
    var areaInt: Int = 0
    /**
     * Request code passed to the ARouter navigation that opens the transfer route.
     */
    val REQUEST_TRANSFER = 1000

    /**
     * 家庭id
     */
    var home_id: String = ""
    /**
     * Holds the wallpaper keys as strings and tracks which one is selected; clicks on its items
     * are bound in bindListener.
     */
    internal val homeWallpaperRVAdapter:HomeWallpaperRVAdapter = HomeWallpaperRVAdapter()

    override fun getLayoutId(): Int = R.layout.activity_home_detail

    override fun initView() {
        // A missing extra becomes an empty string, and that empty id is still passed on to the
        // view model and to every screen launched from here.
        home_id = intent.getStringExtra("home_id")?:""
        viewModel.setHomeId(home_id)
        val rvHomeWallpaper = findViewById<RecyclerView>(R.id.rv_home_wallpaper)
        // Horizontal, so the wallpapers scroll sideways in a single row.
        rvHomeWallpaper.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvHomeWallpaper.adapter = homeWallpaperRVAdapter
    }

    override fun initData() {
        // Clearing first means that calling initData again leaves the ten keys in the list only
        // once.
        homeWallpaperRVAdapter.clear()
        homeWallpaperRVAdapter.add("home_01")
        homeWallpaperRVAdapter.add("home_02")
        homeWallpaperRVAdapter.add("home_03")
        homeWallpaperRVAdapter.add("home_04")
        homeWallpaperRVAdapter.add("home_05")
        homeWallpaperRVAdapter.add("home_06")
        homeWallpaperRVAdapter.add("home_07")
        homeWallpaperRVAdapter.add("home_08")
        homeWallpaperRVAdapter.add("home_09")
        homeWallpaperRVAdapter.add("home_10")
        homeWallpaperRVAdapter.notifyDataSetChanged()
        // The home is loaded here and again in onResume. The count of the user's homes is loaded
        // only here.
        initHome()
        initUserHomeNumber()
    }

    internal fun initHome() {
        // 获取详情
        safeLaunch {
            // Errors from the local query are only logged, so a failed load leaves the screen as
            // it was.
            viewModel.fetchLocalHome(home_id).catch {
                Log.d("TAG--", it.message ?: "")
            }.collect {
                Log.d("initName: ", it?.id.toString())
                // A null emission changes nothing on screen and leaves viewModel.home unchanged.
                if (it != null) {
                    // Later edits change this object directly before modifyHome sends it, so it
                    // has to be assigned before any edit handler runs.
                    viewModel.home = it
                    // A home with no image key shows the first wallpaper as selected.
                    homeWallpaperRVAdapter.setSelectedWallpaper(it.imgUrl ?: "home_01")
                    homeWallpaperRVAdapter.notifyDataSetChanged()
                    findViewById<SimpleItemView>(R.id.item_home_name).setContent(it.name)
                    findViewById<SimpleItemView>(R.id.item_room_manage).setContent(it.roomCount.toString() + "个房间")
                    // A null or empty address leaves the item's existing text in place.
                    it.address?.let { address ->
                        if (address.isNotEmpty()) {
                            findViewById<SimpleItemView>(R.id.item_room_address).setContent(address)
                        }
                    }
                    it.location?.let { location ->
                        if (location.isNotEmpty()){
                            // The stored "A-B-C" form is shown with its dashes removed, so "A-B-C"
                            // appears as "ABC".
                            findViewById<SimpleItemView>(R.id.item_room_location).setContent(location.replace("-", ""))
                        }
                    }
                    findViewById<SimpleItemView>(R.id.item_device_count).setContent(it.deviceCount.toString() + "个设备")
                    // Missing parts become empty strings. For example, "P-C" gives area "", and a
                    // null location gives three empty strings.
                    codes = it.location?.split("-") ?: emptyList()
                    province = codes.getOrElse(0) { "" }
                    city = codes.getOrElse(1) { "" }
                    area = codes.getOrElse(2) { "" }
                }
            }
        }
    }

    private fun initUserHomeNumber(){
        safeLaunch {
            viewModel.myUserHomeNumber.catch {
            }.collect{
                // Reset on every emission so the count matches the latest list instead of adding
                // to the previous total.
                homeNumber = 0
                it.forEach { home->
                    if(home!=null && home.appUserHomeRelation==0){
                        homeNumber++
                    }
                }
            }
        }
    }

    override fun bindListener() {
        // 位置信息
        findViewById<SimpleItemView>(R.id.item_room_address).setOnClickListener {
            // The handler goes on only when isFastClick returns true. Every handler in this method
            // uses the same check.
            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }

            val home = viewModel.home

            // The address screen needs a region first. A home that has not loaded yet also ends up
            // here, because its location is null.
            if(home?.location.isNullOrEmpty()){
                ToastUtils.showToast("请先选择所在地区")
                return@setOnClickListener
            }

            // Permission is requested only when both coarse and fine location are denied; if
            // either one is granted, the address screen opens directly. Code 200 is the one
            // onRequestPermissionsResult handles.
            if (ContextCompat.checkSelfPermission(this@HomeDetailActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this@HomeDetailActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 应用还未获得权限，申请定位权限
                ActivityCompat.requestPermissions(this@HomeDetailActivity, permissionListTmp, 200)
            } else {
                val intent = Intent(this@HomeDetailActivity, LocationActivity::class.java)
                intent.putExtra("home_id", home_id)
                startActivity(intent)
            }
        }

        //所在地区
        findViewById<SimpleItemView>(R.id.item_room_location).setOnClickListener {
            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }

            cityDialog()
        }

        //修改家庭信息
        findViewById<SimpleItemView>(R.id.item_home_name).setOnClickListener {
            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }

            // The dialog opens with the current name; a null home gives an empty field.
            val dialog =
                SimpleEditDialog(
                    getString(R.string.home_detail_modify_home_name),
                    viewModel.home?.name?:"",
                    getString(R.string.common_cancel),
                    getString(R.string.common_sure2)
                ).apply {
                    setNegativeListener {
                        dismiss()
                    }
                    setPositiveListener { name ->
                        viewModel.home?.name = name
                        modifyHome()
                        dismiss()
                    }
                }
            dialog.show(supportFragmentManager, "modify_home")
        }

        //删除
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }

            val dialog =
                CommonDialog(
                    "确定删除",
                    "是否确定删除该家庭",
                    getString(R.string.common_cancel),
                    getString(R.string.common_sure2)
                ).apply {
                    setNegativeListener {
                        dismiss()
                    }
                    // Errors are swallowed by the empty catch. The dialog closes and the activity
                    // finishes only on a successful response. A failed response shows its message
                    // and keeps the dialog open.
                    setPositiveListener {
                        this@HomeDetailActivity.safeLaunch {
                            viewModel.deleteHome(home_id).catch {
                            }.collect { response ->
                                if (response.success) {
                                    dismiss()
                                    finish()
                                } else {
                                    ToastUtils.showToast(response.msg)
                                }
                            }
                        }
                    }
                }
            dialog.show(supportFragmentManager, "delete")
        }

        findViewById<SimpleItemView>(R.id.item_room_manage).setOnClickListener {
            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }
            // 房间管理
            val intent = Intent(this@HomeDetailActivity,RoomManageActivity::class.java)
            // The room, mini-program and open-share screens receive the id under "homeid". The
            // location and share-management screens get it under "home_id".
            intent.putExtra("homeid",home_id)
            startActivity(intent)
        }

        findViewById<SimpleItemView>(R.id.item_share_other_account).setOnClickListener {
            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }
            // 其他账号分享
            val intent = Intent(this@HomeDetailActivity,ShareManageActivity::class.java)
            intent.putExtra("home_id",home_id)
            startActivity(intent)
        }

        // The selection is shown right away, before the save finishes. initHome then confirms the
        // stored key once modifyHome succeeds.
        homeWallpaperRVAdapter.setOnItemClickListener { holder, position ->
            if (!IdsUtils.isFastClick()){
                return@setOnItemClickListener
            }
            // 点击更换图片
            var wallpaper = homeWallpaperRVAdapter.getItem(position) as String
            homeWallpaperRVAdapter.setSelectedWallpaper(wallpaper)
            homeWallpaperRVAdapter.notifyDataSetChanged()

            val home = viewModel.home
            home?.let {
                it.imgUrl = wallpaper
            }
            modifyHome()
        }

        findViewById<SimpleItemView>(R.id.item_share_small_program).setOnClickListener {
            if (!IdsUtils.isFastClick()){
                return@setOnClickListener
            }
            val intent = Intent(this@HomeDetailActivity,SharedOtherActivity::class.java)
            intent.putExtra("homeid",home_id)
            startActivity(intent)
        }

        findViewById<SimpleItemView>(R.id.item_extension_share).setOnClickListener {
            if (!IdsUtils.isFastClick()){
                return@setOnClickListener
            }
            val intent = Intent(this@HomeDetailActivity,OpenShareActivity::class.java)
            intent.putExtra("homeid",home_id)
            startActivity(intent)
        }

        //转移家庭
        findViewById<SimpleItemView>(R.id.item_transfer_home).setOnClickListener {
            if (!IdsUtils.isFastClick()){
                return@setOnClickListener
            }
            // homeNumber stays 0 until the home-list flow emits, so a tap before that is refused
            // with the same message.
            if(homeNumber<=1){
                ToastUtils.showToast("只有一个家庭，不可转移")
            }else{
                // Nothing happens if the home has not loaded yet.
                viewModel.home?.let {
                    showTransferHomeDialog(it)
                }
            }

        }
    }

    /**
     * Confirming opens the "/user/transferhome" route with the home id, the NEW_TASK flag and
     * REQUEST_TRANSFER, launched from the dialog's host activity. Cancel and dismissal are left to
     * the dialog's own handling.
     */
    private fun showTransferHomeDialog(home: Home) {
        val dialog = CommonDialog(
            "确定转移" + home.name + "吗？", "转移家庭后您将失去当前家庭",
            getString(R.string.common_cancel),
            getString(R.string.common_sure2)
        ).apply {
            setPositiveListener {
                if (!IdsUtils.isFastClick()) {
                    return@setPositiveListener
                }
                ARouter.getInstance().build("/user/transferhome")
                    .withString("homeId", home.id)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation(this.activity, REQUEST_TRANSFER)
            }
        }.also { it.show(supportFragmentManager, "transFerhome") }
    }

    /**
     * 修改家庭
     */
    internal fun modifyHome() {
        // Sends the view model's current home state. Success reloads through initHome and shows a
        // toast; failure shows the server message. Exceptions are swallowed, so a crashed request
        // shows nothing.
        safeLaunch {
            viewModel.modifyHome().catch {
            }
                .collect { response ->
                    if (response.success) {
                        initHome()
                        ToastUtils.showToast(R.string.home_detail_modify_home_success)
                    }else{
                        ToastUtils.showToast(response.msg)
                    }
                }
        }
    }

    /**
     * Assigned in the init block below, which must stay after this declaration so the property
     * exists when it is assigned.
     */
    private var permissionListTmp: Array<String>

    /**
     * On Android 10 (Q), background location is a separate permission that may be requested
     * together with coarse and fine; later versions only grant it in a request of its own.
     */
    init {
        // Only SDK level 29 adds background location; every other level asks for coarse and fine
        // only.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            permissionListTmp = arrayOf<String>(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            permissionListTmp = arrayOf<String>(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request 200 is handled. The first result belongs to coarse location, because that
        // is the first entry in permissionListTmp.
        when (requestCode) {
            200 -> {
                //允许
                if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(this, LocationActivity::class.java)
                    intent.putExtra("home_id", home_id)
                    startActivity(intent)
                } else {
                    // A denial offers a dialog that can open the app's settings page.
                    permissionDialog()
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The home is read again whenever the screen comes back to the foreground, so values
        // changed while away are shown.
        initHome()
    }

    /**
     * 权限弹窗
     */
    private fun permissionDialog() {
        val dialog = PermissionDialog()
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            // 获取当前应用包名URI
            val packageUri = Uri.fromParts("package", AppHelper.app.getPackageName(), null)
            // 创建跳转到该应用设置界面的Intent对象
            val intent = Intent()
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.setData(packageUri)
            // Started through the dialog fragment, which then closes.
            dialog.startActivity(intent)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "permission")
    }


    /**
     * Filled by initHome from the stored location. province, city and area preselect both pickers.
     */
    var codes: List<String> = emptyList()

    var province: String = ""
    var city: String = ""
    var area: String = ""

    /**
     * Finds the saved names in the parallel lists to preselect the wheels. For example, if
     * province sits at position 3, provinceInt becomes 3 and the city search runs only in
     * options2Items[3].
     */
    private fun showAddressPicker(
        options1Items: List<CardBean>,
        options2Items: List<List<CardBean>>,
        options3Items: List<List<List<CardBean>>>
    ) {

        // 定位当前省市区在列表中的下标
        for (count in 0 until options1Items.size) {
            // With duplicate names, the last match wins.
            if (options1Items[count].name == province) {
                provinceInt = count
            }
        }
        // The city search depends on provinceInt, and the area search depends on both indices, so
        // these loops must run in this order.
        for (c2 in 0 until options2Items[provinceInt].size) {
            if (options2Items[provinceInt][c2].name == city) {
                cityInt = c2
            }
        }
        for (c3 in 0 until options3Items[provinceInt][cityInt].size) {
            if (options3Items[provinceInt][cityInt][c3].name == area) {
                areaInt = c3
            }
        }
        val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, option3: Int, v: View?) {
                val opt1tx = options1Items[options1].name

                val opt2tx = options2Items[options1][option2].name

                val opt3tx =
                    options3Items[options1][option2][option3].name

                // Saved in the same dash-joined form that initHome splits, for example "P-C-A".
                viewModel.home?.location =
                    options1Items[options1].name + "-" + options2Items[options1][option2].name + "-" + options3Items[options1][option2][option3].name
                Log.d("showAddressPicker: ", viewModel.home?.location.toString())
                modifyHome()
            }
        }).setSelectOptions(provinceInt, cityInt, areaInt).setTitleText("城市选择")

            .setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
            .setContentTextSize(20).build<CardBean>()

        pvOptions.setPicker(options1Items, options2Items, options3Items)
        pvOptions.show()
    }


    /**
     * Turns a JSON array of objects into JsonBean2 items. A null or invalid string, or any failing
     * element, stops parsing, and only the items parsed before that point are returned.
     */
    private fun parseData(result: String?): ArrayList<JsonBean2> {
        val detail =
            ArrayList<JsonBean2>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(
                    data.optJSONObject(i).toString(),
                    JsonBean2::class.java
                )
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
        return detail
    }


    /**
     * Builds three parallel lists: provinces; options2Items[i], the cities of province i; and
     * options3Items[i][j], the areas of city j in province i. The data comes from the "pca.json"
     * file read through GetJsonDataUtil.
     */
    fun initAddressPicker() {
        val options1Items = ArrayList<CardBean>()
        val options2Items = ArrayList<List<CardBean>>()
        val options3Items = ArrayList<List<List<CardBean>>>()

        val jsonData: String = GetJsonDataUtil().getJson(this, "pca.json")

        //获取json中数据
        val jsonBean: ArrayList<JsonBean2> =
            parseData(jsonData)

        for (pcaCode in jsonBean) {
            val cityList = ArrayList<CardBean>()
            val provinceAreaList = ArrayList<List<CardBean>>()
            // The city names and their area lists are added in the same order, so a city's index
            // matches the index of its area list.
            for (cCode in pcaCode.cityList) {
                cityList.add(CardBean(cCode.name))
                val cityAreaList = ArrayList<CardBean>()
                for (areaName in cCode.area) {
                    cityAreaList.add(CardBean(areaName))
                }
                provinceAreaList.add(cityAreaList)
            }
            // All three lists get one entry per province, which keeps them aligned by index.
            options1Items.add(CardBean(pcaCode.name))
            options2Items.add(cityList)
            options3Items.add(provinceAreaList)
        }
        showAddressPicker(options1Items, options2Items, options3Items)
    }

    /**
     * Opens with the current province, city and area preselected. The lambda parameters hide the
     * fields of the same names, so the fields change only after a successful save runs initHome
     * again.
     */
    private fun cityDialog() {
        val dialog: cityPickerviewDialog =
            cityPickerviewDialog(province, city, area).apply {
                setPositiveListener { province, city, area ->
                    viewModel.home?.location = province + "-" + city + "-" + area
                    Log.d("showAddressPicker: ", viewModel.home?.location.toString())
                    modifyHome()
                }
            }

        dialog.show(supportFragmentManager, "city")
    }
}
