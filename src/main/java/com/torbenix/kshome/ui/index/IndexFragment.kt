/*
 * Runs the home screen: it loads the current home's data, keeps a horizontal title strip and a
 * ViewPager2 in step with each other, and fills a weather card from a one-shot device location.
 * Long-running loads go through initData, initIndex, initHome and initGateway. Each keeps its own
 * Job and cancels the previous one before relaunching, so repeated triggers never run two copies
 * at once. The suspend loaders such as initRoom, initScene and initUnreadMsgCount collect
 * view-model flows, send errors to their handlers, and store results in SPUtil or AppHelper.
 * Weather runs in this order: permission check, then initLocation, then searchWeather, then
 * onWeatherLiveSearched. A SuccessEvent on the EventBus, registered in initView and unregistered
 * in onDestroy, reloads the page.
 */
package com.torbenix.kshome.ui.index

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.AMapException
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearchQuery
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.torbenix.kshome.R
import com.torbenix.kshome.ui.util.moJingUtil
import com.torbenix.kshome.ui.weather.WeatherActivity
import com.torbenix.module_oblatix.ui.cameralist.CameraListActivity
import com.torbenix.module_home.ui.changehome.ChangeHomeActivity
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_home.db.entity.Home
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_index.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.PermissionDialog
import pers.dpal.common.event.SuccessEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.extension.smoothScrollToPosition
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * Also acts as the listener for mWeatherSearch, so live-weather results come back to
 * onWeatherLiveSearched on this fragment.
 */
class IndexFragment : BaseViewModelFragment<IndexViewModel>(), WeatherSearch.OnWeatherSearchListener {

    val TAG = "IndexFragment"
    var home: Home? = null
    var sharegateway: Gateway? = null
    lateinit var indexVPAdapter: SimpleVPAdapter
    var indexRVAdapter = IndexRVAdapter()
    private val REQUEST_CHANGE_HOME = 1000
    /**
     * Job running observeHome(); initHome cancels it before starting a new one, so only one
     * observer is ever active.
     */
    private var job: Job? = null
    /**
     * Job running collectHomes(); initData cancels it first, so a refresh, a SuccessEvent or a
     * first load never run in parallel.
     */
    private var homeJob: Job? = null
    /**
     * Job running loadIndex(); initIndex replaces it, so clicking the display-mode button
     * repeatedly restarts the load instead of stacking loads.
     */
    var jobIndex: Job? = null

    /**
     * In-memory counter for the room display mode; only postion % 3 matters, giving three icons
     * and three stored values (0, 1, 2).
     */
    var postion: Int = 0

    // 是否要将后台定位一起申请了
    var permissionListTmp = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
        // Only on API 29 exactly does the request include background location; every other level,
        // above or below, asks for coarse and fine only.
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
    } else {
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * One location client per fragment instance; initLocation reuses it on every refresh or grant,
     * and onDestroy stops and destroys it.
     */
    private val mLocationClient: AMapLocationClient = AMapLocationClient(AppHelper.context)
    private var gatewayjob: Job? = null
    var gateway: Gateway? = null
    internal val fragments = arrayListOf<Fragment>()

    /**
     * Single weather search object; each searchWeather call replaces its query before starting a
     * new asynchronous search.
     */
    private val mWeatherSearch = WeatherSearch(AppHelper.context);

    override fun initView() {
        // With sticky = true on onEvent, a SuccessEvent posted before this registration is
        // delivered as soon as this runs, which triggers an immediate reload.
        EventBus.getDefault().register(this)
        ImmersionBar.with(this).statusBarView(requireView().findViewById(R.id.status_bar)).init()

        //巨魔听解析初始化
        moJingUtil().initSpeech(requireActivity(),viewModel)
        tv_home.setPadding(0,0,0,0)

        //定位功能初始化（天气查询）
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ToastUtils.showToast("查看天气需要定位权限，请手动开启")
        } else {
            initLocation()
        }


        rv_title_recycle.layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        rv_title_recycle.adapter = indexRVAdapter
        rv_title_recycle.addItemDecoration(
            LinearItemDecoration(
                requireActivity(),
                0f,
                ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                0f
            )
        )

        // Restores the saved mode so the icon matches the last choice; for example, a stored 1
        // gives 1 % 3 == 1 and shows icon_room_display.
        postion = SPUtil.getInt("user_home_room_display")

        if (postion % 3 == 2) {
            img_room_display.setImageResource(R.drawable.icon_room_home_display)
        } else if (postion % 3 == 0) {
            img_room_display.setImageResource(R.drawable.icon_room_not_display)
        } else if (postion % 3 == 1) {
            img_room_display.setImageResource(R.drawable.icon_room_display)
        }
    }

     fun initIndex() {
        // Cancel before relaunching, so only the latest loadIndex() keeps running.
        jobIndex?.cancel()
        jobIndex = safeLaunch {
            loadIndex()
        }
        // 关闭 ViewPager2 内部 RecyclerView 的越界回弹效果
        val childAt = vp2_index.getChildAt(0)
        if (childAt is RecyclerView) {
            childAt.overScrollMode = View.OVER_SCROLL_NEVER
        }
    }

    /**
     * Shows the loading dialog, then fetches the home list (CollectHomes.kt); once it arrives,
     * initHome observes the current home, which loads every part of it (ObserveHome.kt).
     */
    override fun initData() {
        CommonLoadingDialog("").show(childFragmentManager, "index")
        homeJob?.cancel()
        homeJob = safeLaunch {
            // 初始化首页数据
            collectHomes()
        }
    }


    /**
     * Asks for location only when both coarse and fine are denied; if either is granted it opens
     * the weather screen, but only when IdsUtils.isFastClick() returns true.
     */
    private fun systemPermissions() {
        if (ContextCompat.checkSelfPermission(
                AppHelper.context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                AppHelper.context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // On Q only, the requested list also includes background location.
            requestPermissions(permissionListTmp, 200)
        } else {
            if (IdsUtils.isFastClick()) {
                startActivity(Intent(this.context, WeatherActivity::class.java))
            }
        }
    }

    /**
     * Main-thread sticky subscriber; a reload runs both the homes load and the index load, and
     * each cancels its previous job first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(success: SuccessEvent) {
        // 切换家庭
        Log.d("TAG--: ", "切换家庭")
        initData()
        initIndex()
    }

    override fun bindListener() {
        // Tapping a title selects that page; moving the highlight redraws only the old and new
        // items, not the whole strip.
        indexRVAdapter.setOnItemClickListener { _, position ->
            viewModel.postion = position
            var lastPosition = indexRVAdapter.selectedPos
            indexRVAdapter.selectedPos = position
            indexRVAdapter.notifyItemChanged(lastPosition)
            indexRVAdapter.notifyItemChanged(indexRVAdapter.selectedPos)

            // This fires onPageSelected, which repeats the same highlight update with the same
            // position, so the two listeners settle on one selected item.
            vp2_index.setCurrentItem(position, true)

        }
        vp2_index.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Swiping the pager keeps the title strip in step: highlight, view-model position, and
            // scrolling the strip toward the new page.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.postion = position
                var lastPosition = indexRVAdapter.selectedPos
                indexRVAdapter.selectedPos = position
                indexRVAdapter.notifyItemChanged(lastPosition)
                indexRVAdapter.notifyItemChanged(indexRVAdapter.selectedPos)
                requireView().findViewById<RecyclerView>(R.id.rv_title_recycle).smoothScrollToPosition(1,position)

            }
        })
        img_room_display.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Advances the display mode and saves only the remainder. For example, a
                    // stored 2 goes to 3, and 3 % 3 == 0 shows icon_room_not_display and saves 0.
                    postion++
                    if (postion % 3 == 2) {
                        requireView().findViewById<ImageView>(R.id.img_room_display)
                            .setImageResource(R.drawable.icon_room_home_display)
                        SPUtil.putInt("user_home_room_display", 2)
                    } else if (postion % 3 == 0) {
                        requireView().findViewById<ImageView>(R.id.img_room_display)
                            .setImageResource(R.drawable.icon_room_not_display)
                        SPUtil.putInt("user_home_room_display", 0)
                    } else if (postion % 3 == 1) {
                        requireView().findViewById<ImageView>(R.id.img_room_display)
                            .setImageResource(R.drawable.icon_room_display)
                        SPUtil.putInt("user_home_room_display", 1)
                    }
                    // The index is reloaded so the new display mode takes effect.
                    initIndex()
                }
            },
        )
        requireView().findViewById<LinearLayout>(R.id.tv_linear)
            .setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (IdsUtils.isFastClick()) {
                            // The result comes back to onActivityResult under REQUEST_CHANGE_HOME.
                            startActivityForResult(
                                Intent(context, ChangeHomeActivity::class.java),
                                REQUEST_CHANGE_HOME
                            )
                        }

                    }
                },
            )
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(
            object : OnRefreshListener {
                // Pull-to-refresh reloads the homes and also starts a new location fix for the
                // weather card.
                override fun onRefresh(it: RefreshLayout) {
                    initData()
                    initLocation()
                }
            })
        requireView().findViewById<ImageView>(R.id.iv_camera).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Needs a known home, since its id is passed to the camera list as the
                    // "homeId" extra.
                    if (null != home && IdsUtils.isFastClick()) {
                        var intent = Intent(context, CameraListActivity::class.java)
                        intent.putExtra("homeId", home!!.id)
                        startActivity(intent)
                    }
                }
            },
        )
        requireView().findViewById<LinearLayout>(R.id.ll_weather).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    //动态权限申请
                    systemPermissions()
                }
            },
        )
    }

     /**
      * Observes the current home (ObserveHome.kt): a home other than the one shown sets the title,
      * id_shared_home and HomeEvent and reloads the page; also after the home-change screen returns.
      */
     internal fun initHome() {
        job?.cancel()
        job = safeLaunch {
            observeHome()
        }
    }

    /**
     * Loads the current home's rooms; errors go to initRoomError and each emitted value goes to an
     * InitRoomCollector.
     */
    internal suspend fun initRoom() {
        viewModel.fetchRooms().catch { initRoomError(it) }.collect(InitRoomCollector())
    }

    internal suspend fun initUnreadMsgCount() {
        // The response's data is a string count parsed with toInt, so it must be a decimal
        // integer. For example, "3" sets AppHelper.unreadMsgCount to 3 and saves 3 under the key
        // "select".
        viewModel.fetchUnreadMsgCount("8")
            .catch { unreadMsgCountError(it) }
            .collect { response: BaseResponse<String> ->
                if (response.success) {
                    val count = response.dataObject!!.toInt()
                    AppHelper.unreadMsgCount.value = count
                    SPUtil.putInt("select", count)
                }
            }
    }

    /**
     * Loads scenes; errors go to initSceneError and emitted values go to an InitSceneCollector.
     */
    internal suspend fun initScene() {
        viewModel.fetchScenes().catch { initSceneError(it) }.collect(InitSceneCollector())
    }

    internal suspend fun initDeviceProduct() {
        viewModel.getDeviceProduct()
            .catch { onDeviceProductError() }
            .collect(object : FlowCollector<Any> {
                override suspend fun emit(value: Any) {
                    // The flow is typed Any, so each value is cast to BaseResponse<*> before its
                    // success flag is read.
                    val response = value as BaseResponse<*>
                    if (response.success) {
                        val data = response.dataObject as Collection<*>?
                        if (data != null && !data.isEmpty()) {
                            SPUtil.setDataList(requireActivity(), "selectDevice", response.dataObject as List<*>)
                        }
                    }
                }
            })
    }

    /**
     * Loads groups; errors go to onError and every response goes to onGroupResponse.
     */
    internal suspend fun initGroup() {
        viewModel.fetchGroups().catch { onError() }.collect { onGroupResponse(it) }
    }

    /**
     * Loads geofences; errors go to onGeofencingError and every response goes to
     * onGeofencingResponse.
     */
    internal suspend fun initGeofencing() {
        viewModel.fetchGeofencing().catch { onGeofencingError() }
            .collect { onGeofencingResponse(it) }
    }

    internal suspend fun initDevice() {
        // The fetch runs in a separate coroutine, so initDevice returns before the devices arrive.
        // A thrown exception dismisses the loading dialog and is printed.
        safeLaunch {
            try {
                viewModel.fetchDevices();
            } catch (e: java.lang.Exception) {
                CommonLoadingDialog.dismiss()
                e.printStackTrace()
            }

        }

    }

    internal fun newbieGuideGatewayNull() {
        rv_title_recycle.findViewHolderForLayoutPosition(0)
        rv_title_recycle.findViewHolderForLayoutPosition(1)
        rv_title_recycle.findViewHolderForLayoutPosition(2)

        // Seven guide pages shown in order: home icon, camera icon, the three index names, one
        // page with no highlight, then the room display button. setShowCounts(1) under the label
        // "2" limits how many times this guide appears.
        NewbieGuide.with(this)
            .setShowCounts(1) //设置遮罩显示次数
            .setLabel("2")
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)
                    .addHighLight(iv_home, HighLight.Shape.CIRCLE, 10)
                    .setLayoutRes(R.layout.layout_index_guide2, R.id.tv_ok)

            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)
                    .addHighLight(iv_camera, HighLight.Shape.CIRCLE, 10)
                    .setLayoutRes(R.layout.layout_index_guide1, R.id.tv_ok)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)
                    .addHighLight(tv_index_name1, HighLight.Shape.RECTANGLE, 5)
                    .setLayoutRes(R.layout.layout_index_guide5, R.id.tv_ok)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)
                    .addHighLight(tv_index_name2, HighLight.Shape.RECTANGLE, 5)
                    .setLayoutRes(R.layout.layout_index_guide6, R.id.tv_ok)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)
                    .addHighLight(tv_index_name3, HighLight.Shape.RECTANGLE, 5)
                    .setLayoutRes(R.layout.layout_index_guide7, R.id.tv_ok)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)
                    .setLayoutRes(R.layout.layout_index_guide11, R.id.tv_ok)
            )
            .addGuidePage(
                GuidePage.newInstance()
                    .setEverywhereCancelable(false)
                    .addHighLight(img_room_display, HighLight.Shape.CIRCLE, 10)
                    .setLayoutRes(R.layout.layout_index_guide12, R.id.tv_ok)
            ).build().show()
    }

    /**
     * Launches one coroutine that fetches Zigbee devices for each home in turn, and returns at
     * once. A null list does nothing, and one home's exception is printed without stopping the
     * rest.
     */
    internal suspend fun initZigbeeDevice(homes: List<Home>?) {
        safeLaunch {
            if (null == homes) return@safeLaunch
            homes.forEach {
                try {
                    viewModel.fetchDevicesZigbee(it.id)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

    }
    /**
     * Overload of initRoom that fetches rooms for every given home in its own coroutine. Errors
     * are swallowed by catch { } and results are dropped by collect { }, so only what fetchRooms
     * itself stores has any effect.
     */
    internal suspend fun initRoom(homes: List<Home>?) {
        safeLaunch {
            if (null == homes) return@safeLaunch
            homes.forEach {
                val flow = viewModel.fetchRooms(it.id).catch { }
                flow.collect { }
            }
        }

    }

    /**
     * Follows the current home's local gateway and its MQTT topics (CollectGateway.kt).
     */
    internal fun initGateway() {
        // Cancel before relaunching, so only one collectGateway() runs.
        gatewayjob?.cancel()
        gatewayjob = safeLaunch {
            collectGateway()
        }
    }

    private fun initLocation() {

        // Set again on every call, so the weather callback always points to this fragment.
        mWeatherSearch.setOnWeatherSearchListener(this);

        //初始化定位参数
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
//设置是否只定位一次,默认为false
        mLocationOption.isOnceLocation = true
        mLocationClient.setLocationOption(mLocationOption)
        //设置定位监听
        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(amaplocation: AMapLocation) {
                // The fix may arrive after the view is destroyed; requireView() would then throw,
                // so the callback stops here.
                if (this@IndexFragment.view == null) return
                // Error code 12 shows the unknown state without a toast. Any other non-zero code
                // shows the unknown state with a toast. Zero uses the city to search the weather.
                when (amaplocation.getErrorCode()) {
                    12 -> {
                        requireView().findViewById<ImageView>(R.id.iv_weather)
                            .setImageResource(R.drawable.icon_weather_unknown)
                        requireView().findViewById<TextView>(R.id.tv_temp_locality).text =
                            "未知"
                        requireView().findViewById<TextView>(R.id.tv_weather).text =
                            "未知"
                    }
                    else -> {
                        if (amaplocation.getErrorCode() != 0) {
                            ToastUtils.showToast(R.string.index_location_search_error)
                            requireView().findViewById<ImageView>(R.id.iv_weather)
                                .setImageResource(R.drawable.icon_weather_unknown)
                            requireView().findViewById<TextView>(R.id.tv_temp_locality).text =
                                "未知"
                            requireView().findViewById<TextView>(R.id.tv_weather).text =
                                "未知"
                            return
                        } else {
                            searchWeather(amaplocation.getCity())
                        }

                    }
                }
            }
        })
        mLocationClient.startLocation()
    }

    /**
     * Queries live weather only (WEATHER_TYPE_LIVE), which is why onWeatherForecastSearched has
     * nothing to do.
     */
    private fun searchWeather(cityName: String) {
        //5、设置搜索参数
        val query = WeatherSearchQuery(cityName, WeatherSearchQuery.WEATHER_TYPE_LIVE)
        mWeatherSearch.setQuery(query)
        //6、启动异步搜索
        mWeatherSearch.searchWeatherAsyn()
    }

    override fun onWeatherLiveSearched(p0: LocalWeatherLiveResult?, p1: Int) {
        // Same guard as the location callback: the asynchronous result may arrive after the view
        // is gone.
        if (view == null) return

        // Success with live data fills the city, the temperature with ℃ and the humidity with %.
        // For example, temperature "25" and humidity "60" display as 25℃ and 60%. The condition
        // text and icon come from setWeatherState.
        if (p1 == AMapException.CODE_AMAP_SUCCESS) {
            if (p0?.getLiveResult() != null) {
                val weatherlive = p0!!.getLiveResult()
                var skycon = weatherlive.weather
                // 设置天气状态图片
                setWeatherState(skycon)
                weatherlive.city
                requireView().findViewById<TextView>(R.id.tv_temp_locality).text =
                    weatherlive.city
                requireView().findViewById<TextView>(R.id.tv_temperature).text =
                    weatherlive.temperature + "℃"
                requireView().findViewById<TextView>(R.id.tv_humidity).text =
                    weatherlive.humidity + "%"
            } else {
                // A successful call with no live data gets the same toast and unknown values as a
                // failed call.
                ToastUtils.showToast(R.string.index_weather_search_error)
                requireView().findViewById<ImageView>(R.id.iv_weather)
                    .setImageResource(R.drawable.icon_weather_unknown)
                requireView().findViewById<TextView>(R.id.tv_weather).text =
                    "未知"
                requireView().findViewById<TextView>(R.id.tv_temperature).text =
                    "未知"
                requireView().findViewById<TextView>(R.id.tv_humidity).text =
                    "未知"
                requireView().findViewById<TextView>(R.id.tv_temp_locality).text =
                    "未知"
            }
        } else {
            ToastUtils.showToast(R.string.index_weather_search_error)
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_weather_unknown)
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "未知"
            requireView().findViewById<TextView>(R.id.tv_temperature).text =
                "未知"
            requireView().findViewById<TextView>(R.id.tv_humidity).text =
                "未知"
            requireView().findViewById<TextView>(R.id.tv_temp_locality).text =
                "未知"
        }
    }

    /**
     * Matches substrings in order, so the first keyword found wins. "雷阵雨" must be checked before
     * "雨", or thunder showers would show as plain rain. A mixed text such as "多云转小雨" matches "云"
     * first and shows 多云.
     */
    private fun setWeatherState(skycon: String) {
        if (skycon.contains("晴")) {
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "晴"
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_sunny)
        } else if (skycon.contains("云")) {
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "多云"
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_cloud)
        } else if (skycon.contains("雷阵雨")) {
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "雷阵雨"
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_thunder_shower)
        } else if (skycon.contains("雨")) {
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "雨"
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_rain)
        } else if (skycon.contains("雪")) {
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "雪"
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_snow)
        } else if (skycon.contains("阴")) {
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "阴"
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_overcast)
        } else if (skycon.contains("霾")) {
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "霾"
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_wumai)
        } else {
            requireView().findViewById<TextView>(R.id.tv_weather).text =
                "未知"
            requireView().findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_weather_unknown)
        }
    }

    override fun onWeatherForecastSearched(p0: LocalWeatherForecastResult?, p1: Int) {
    }

    /**
     * Only a RESULT_OK return from the home-change screen restarts the home observer and reloads
     * the index; a cancelled return changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CHANGE_HOME) {
            initHome()
            initIndex()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Handles only request 200 from systemPermissions and looks only at the first result,
        // which is coarse location in both versions of permissionListTmp.
        if (200 == requestCode && grantResults.isNotEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocation()
            } else {
                systemLocationPermissionDialog()
            }
        }
    }

    /**
     * Lets the user ask again. The positive button requests through the dialog's activity with
     * code 100, so those results go to the activity and not to this fragment's code-200 branch.
     */
    private fun systemLocationPermissionDialog() {
        val permissionDialog = PermissionDialog()
        permissionDialog.setNegativeListener {
            permissionDialog.dismiss()
        }
        permissionDialog.setPositiveListener {
            permissionDialog.dismiss()
            // Repeats the API-29-only rule of permissionListTmp: only Q adds background location.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(
                    permissionDialog.requireActivity(),
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    ),
                    100
                )
            } else {
                ActivityCompat.requestPermissions(
                    permissionDialog.requireActivity(),
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    100
                )
            }
        }
        permissionDialog.show(childFragmentManager, "permission")
    }

    companion object {
        fun newInstance(): IndexFragment {
            return IndexFragment()
        }
    }

    /**
     * Matches initView: unregisters from EventBus and releases the location client, so no further
     * location callbacks reach this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
    }

    /**
     * The layout whose views are read through the synthetic imports, such as tv_home, vp2_index
     * and rv_title_recycle.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_index
    }


}
