/*
 * Lets the user pick a home's location on an AMap 2D map and saves it. onCreate loads the home
 * named by the "home_id" extra into the view model and wires the map, search box and result list.
 * A single high-accuracy fix reaches onLocationChanged, which moves the camera to the saved home
 * position on the first fix and to the device otherwise. When a camera move ends,
 * onCameraChangeFinish reverse-geocodes the map center. onRegeocodeSearched then runs a POI search
 * within 1000 m, and updateListview shows the results with firstItem on top. Tapping a row writes
 * that place into the view model's home and calls modifyHome. The flags isItemClickAction and
 * isInputKeySearch tell the camera callback which moves the code started itself.
 */
package com.torbenix.module_home.ui.homedetail.location

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.torbenix.module_home.R
import com.torbenix.module_home.ui.homedetail.HomeDetailViewModel

import kotlinx.android.synthetic.main.activity_location.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

/**
 * Implements LocationSource so the map calls activate/deactivate, AMapLocationListener to receive
 * fixes, and the geocode and POI listeners for async results; every result comes back through
 * callbacks on this one object.
 */
class LocationActivity : BaseViewModelActivity<HomeDetailViewModel>(), LocationSource,
    AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
    override fun getLayoutId(): Int = R.layout.activity_location
    override fun initView() {
        initHome()
        // Brings the recenter button in front of the map view so it stays visible and clickable.
        location_img.bringToFront()

    }
    private fun initHome(){
        // onCreate also calls initHome, so the home may be fetched twice; each emission replaces
        // the view model's home. Errors are swallowed by the empty catch, which leaves latLng1
        // null.
        safeLaunch (block = {
            viewModel.fetchLocalHome(homeId)
                .catch { }
                .collect { home ->
                    viewModel.setHome(home)
                    // A home missing either coordinate returns here and leaves latLng1 null, so
                    // the first location fix centers on the device instead.
                    if (home?.latitude == null || home?.latitude!!.equals("")) {
                        //还没地址
                        return@collect
                    }
                    if (home?.longitude == null || home?.longitude!!.equals("")) {
                        //还没地址
                        return@collect
                    }
                    // latLng1 is read only once, on the first successful fix; if that fix arrives
                    // before this line runs, the saved position is not used.
                    latLng1 = LatLng(home?.latitude!!, home?.longitude!!)
                    longitude = home?.longitude!!
                    latitude = home?.latitude!!

                }
        })
    }

    override  fun bindListener() {
        // Sets isItemClickAction before moving the camera so onCameraChangeFinish skips reverse
        // geocoding for this move, then marks the row as selected.
        searchResultAdapter.setOnItemClickListener { _, position ->
            val poiItem = searchResultAdapter.getItem(position)
            val target = LatLng(
                poiItem.latLonPoint.latitude, poiItem
                    .latLonPoint.longitude
            )
            isItemClickAction = true
            aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 16f))
            searchResultAdapter.setSelectedPosition(position)
            searchResultAdapter.notifyDataSetChanged()
            // When getHome() is null these assignments are skipped, but modifyHome still runs with
            // whatever the view model holds.
            viewModel.getHome()?.address = poiItem.title
            viewModel.getHome()?.latitude = poiItem.latLonPoint.latitude
            viewModel.getHome()?.longitude = poiItem.latLonPoint.longitude
            Log.d("bindListener: ", poiItem.latLonPoint.latitude.toString())
            Log.d("bindListener: ", poiItem.latLonPoint.longitude.toString())
            modifyHome()
        }

        // Recenters at zoom 16 on the last device fix; FirstCurLatlng stays null until
        // onLocationChanged gets a successful fix.
        location_img.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                aMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        FirstCurLatlng, 16f
                    )
                )
            }
        })
    }
    /**
     * Both the error and the result branches dismiss the loading dialog. Success closes the
     * activity; a failed response shows the server's msg and keeps the page open for another pick.
     */
    private fun modifyHome(){
        CommonLoadingDialog.show(this@LocationActivity)
        safeLaunch(block = {
            viewModel.modifyHome()
                .catch {
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast("修改家庭发生错误")
                }
                .collect {
                    CommonLoadingDialog.dismiss()
                    if (it.success){
                        ToastUtils.showToast(R.string.home_detail_modify_home_success)
                        finish()
                    }else{
                        ToastUtils.showToast(it.msg)
                    }
                }
        })

    }

    override fun initData() {

    }
    private var mLocationOption: AMapLocationClientOption? = null
    /**
     * Copies of the loaded home's coordinates, set in initHome.
     */
    var latitude:Double ? = null
    var longitude:Double ? = null
    private var mlocationClient: AMapLocationClient? = null
    private var mListener: LocationSource.OnLocationChangedListener? = null
    /**
     * Starts null; updateListview and searchPoi clear or fill it only when it is non-null.
     */
    private var resultData: ArrayList<PoiItem>? = null
    /**
     * Keyword for the POI search: the trimmed text from keyWord, or empty after geoAddress resets
     * it.
     */
    private var searchKey = ""
    /**
     * Center for both POI and reverse-geocode searches. It comes from the device fix, the camera
     * target after each move, or a chosen tip, and neither search is sent while it is null.
     */
    private var searchLatlonPoint: LatLonPoint? = null
    private var aMap: AMap? = null
    private var geocoderSearch: GeocodeSearch? = null
    private val searchResultAdapter = SearchResultRVAdapter()

    // 当前定位得到的坐标点
    var FirstCurLatlng:LatLng ? =null
    /**
     * 搜索结果列表中的第一条（逆地理编码或输入提示得到的地址）
     */
    private var firstItem: PoiItem? = null
    /**
     * Order matters here: map.onCreate must run before map.map is read, and aMap must be set
     * before setUpMap and init register on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        map.onCreate(savedInstanceState)
        // Falls back to an empty id when the extra is missing; it must be set before initHome
        // reads it.
        homeId = intent.getStringExtra("home_id") ?: ""
        aMap = map.map
        initHome()
        setUpMap()
        init()
        listview.layoutManager = NewLinearLayoutManager(this)
        listview.addItemDecoration(
            LinearItemDecoration(
                this,
                1F,
                ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )
        listview.adapter = searchResultAdapter
        // At this point progDialog is still null and searchLatlonPoint unset, so this only clears
        // the keyword box.
        geoAddress()
        // Each non-blank edit replaces searchKey and restarts the POI search from page 0. Blank
        // text leaves the previous results in place.
        keyWord.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                val newText = p0.toString().trim()
                if (newText.isNotEmpty()) {
                    searchKey = newText.toString()
                    doSearchQuery()
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        keyWord.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                Log.i("MY", "setOnItemClickListener")
                // The size check keeps a position past the end of the current tip list from being
                // indexed.
                if ( autoTips!=null && autoTips!!.size > position) {
                    val tip = autoTips!![position]
                    searchPoi(tip)
                }
            }
        // Created after the geoAddress call above; later calls from the camera listener use it.
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch?.setOnGeocodeSearchListener(this)
        progDialog = ProgressDialog(this)
        hideSoftKey(keyWord)
    }
    /**
     * 设置界面
     */
    private fun init() {
        aMap?.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {

            }

            // Only moves the code did not start are reverse-geocoded. Each flag is cleared after
            // one camera-change end, so the next user drag geocodes again.
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                if (!isItemClickAction && !isInputKeySearch) {
                    geoAddress()
                    startJumpAnimation()
                }
                // Stores the new camera center for later POI and geocode queries.
                searchLatlonPoint = LatLonPoint(
                    cameraPosition.target.latitude,
                    cameraPosition.target.longitude
                )
                isInputKeySearch = false
                isItemClickAction = false
            }
        })
        aMap?.setOnMapLoadedListener(object : AMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                // Adds the center pin once the map has loaded, at the current camera target.
                addMarkerInScreenCenter(aMap?.getCameraPosition()?.target!!)
            }
        })
    }
    /**
     * 设置放大缩小按钮是否显示
     */
    private fun setUpMap() {

        aMap?.uiSettings?.isZoomControlsEnabled = false
        // With this activity as location source, enabling the location layer below makes the map
        // call activate().
        aMap?.setLocationSource(this) // 设置定位监听
        aMap?.uiSettings?.isMyLocationButtonEnabled = false // 设置默认定位按钮是否显示
        aMap?.uiSettings?.isScaleControlsEnabled = true

        aMap?.setMyLocationType(6)// 设置定位的类型
        aMap?.isMyLocationEnabled = true // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        val myLocationStyle = MyLocationStyle()
        // The drawable is first rasterized by getBitmap and then used as the my-location icon.
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(getBitmap(this,R.drawable.bg_circle_0000ff))) // 设置定位的图标
        myLocationStyle.myLocationType(6)
        myLocationStyle.strokeColor(Color.TRANSPARENT) // 设置圆形的边框颜色
        myLocationStyle.strokeWidth(0f) // 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.TRANSPARENT)// 设置圆形的填充颜色
        aMap?.setMyLocationStyle(myLocationStyle)
    }
    //把矢量图转换位图
    private fun getBitmap(context: Context, vectorDrawableId: Int): Bitmap {
        val bitmap: Bitmap
        // Strictly above LOLLIPOP (API 22 and up), the drawable is drawn onto an ARGB_8888 bitmap
        // of its intrinsic size; at API 21 and below, the resource is decoded as a raster image.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            val vectorDrawable = context.getDrawable(vectorDrawableId)!!
            bitmap = Bitmap.createBitmap(
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // Bounds must be set before draw; a drawable with the default zero bounds draws
            // nothing.
            vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
            vectorDrawable.draw(canvas)
        } else {
            bitmap = BitmapFactory.decodeResource(context.resources, vectorDrawableId)
        }
        return bitmap
    }

    //显示
    override fun onResume() {
        super.onResume()
        map.onResume()

    }
    //隐藏
    override fun onPause() {
        super.onPause()
        map.onPause()
        // deactivate clears mListener and destroys the client, so a fix that arrives while paused
        // is ignored.
        deactivate()
    }
    //销毁
    override fun onDestroy() {
        super.onDestroy()
        CommonLoadingDialog.dismiss()
        map.onDestroy()
        // The client is already null here if onPause ran deactivate.
        if (null != mlocationClient) {
            mlocationClient!!.onDestroy()
        }
    }
    /**
    定位成功后回调函数
     */
    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // Fixes are dropped once deactivate has cleared mListener. On errorCode 0 the fix feeds
        // the map's dot and becomes FirstCurLatlng, searchLatlonPoint and newLatlonPoint.
        if (mListener != null && amapLocation != null) {
            if (amapLocation?.errorCode == 0) {
                mListener?.onLocationChanged(amapLocation)
                // 显示系统小蓝点
                val curLatlng = LatLng(amapLocation.latitude, amapLocation.longitude)
                FirstCurLatlng  = LatLng(amapLocation.latitude, amapLocation.longitude)
                searchLatlonPoint = LatLonPoint(curLatlng.latitude, curLatlng.longitude)
                newLatlonPoint = LatLonPoint(curLatlng.latitude, curLatlng.longitude)
                // 第一次定位
                if (isfirstinput) {
                    isfirstinput = false
                    Log.d("onLocationChanged: ",latLng1.toString())
                    if ((latLng1 != null) && latLng1?.latitude != 0.0 && latLng1?.longitude != 0.0) {
                        // 设置地图显示为家庭已保存的位置
                        Log.d("onLocationChanged: ","自己")
                            aMap?.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                         latLng1,16f
                                )
                            )

                    } else{
                        Log.d("onLocationChanged: ","系统")
                        aMap?.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                curLatlng,16f
                            )
                        )
                    }


                } else {
                    aMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16f))
                }
                // Resets the tip-search flag and empties the search box after every successful
                // fix.
                isInputKeySearch = false
                keyWord?.setText("")
            } else {
                // Failed fixes are only logged; the camera stays where it is.
                val errText =
                    "定位失败," + amapLocation?.errorCode + ": " + amapLocation?.errorInfo
                Log.e("AmapErr", errText)
            }
        }
    }

    /**
     * 激活定位
     */
    override fun activate(listener: LocationSource.OnLocationChangedListener) {
        // The listener is replaced on every call, but the client is built only when none exists.
        // setOnceLocation(true) means it reports one fix, so a fresh one needs deactivate and then
        // activate.
        mListener = listener
        if (mlocationClient == null) {
            mlocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            //设置定位监听
            mlocationClient?.setLocationListener(this)
            //单次定位，高精度定位模式
            mLocationOption?.setOnceLocation(true)
            mLocationOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            //设置定位参数
            mlocationClient?.setLocationOption(mLocationOption)
            // 开始定位
            mlocationClient?.startLocation()
        }
    }

    /**
     * 停止定位
     */
    override fun deactivate() {
        // Clears the listener first so late callbacks are dropped. Nulling the client lets the
        // next activate build a new one.
        mListener = null
        if (mlocationClient != null) {
            mlocationClient!!.stopLocation()
            mlocationClient!!.onDestroy()
        }
        mlocationClient = null
    }

    /**
     * 响应逆地理编码
     */
    fun geoAddress() {
        // Clears searchKey so the POI search that the reverse-geocode callback starts runs with an
        // empty keyword around the point. The lookup uses a 200 m radius around searchLatlonPoint.
        showDialog()
        keyWord?.setText("")
        searchKey = ""
        if (searchLatlonPoint != null) {
            val query =
                RegeocodeQuery(searchLatlonPoint, 200f, GeocodeSearch.AMAP)
            geocoderSearch?.getFromLocationAsyn(query)
        }
    }

    /**
     * True until the first successful fix; it gates the one-time jump to the saved home.
     */
    private var isfirstinput = true

    /**
     * No forward-geocode query is sent, so this callback has nothing to handle.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, i: Int) {}

    /**
     * 逆地理编码回调
     */
    override fun onRegeocodeSearched(
        result: RegeocodeResult?,
        rCode: Int
    ) {
        // Pairs with showDialog in geoAddress.
        dismissDialog()
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.regeocodeAddress != null
                && result.regeocodeAddress.formatAddress != null
            ) {
                // Only the first successful result builds firstItem; later ones keep it and just
                // rerun the POI search. Example: formatAddress "ProvCityDistRoad 1" with province
                // "Prov", city "City" and district "Dist" gives address "CityDistRoad 1" and name
                // "Road 1".
                if (isfirstresult) {
                    isfirstresult = false
                    val address =
                        result.regeocodeAddress.formatAddress
                            .replace(result.regeocodeAddress.province, "")
                    val name =
                        address
                            .replace(result.regeocodeAddress.district, "")
                            .replace(result.regeocodeAddress.city, "")
                    // Positioned at newLatlonPoint, the device fix, not at the point that was
                    // geocoded.
                    firstItem = PoiItem(
                        "regeo", newLatlonPoint, name,
                        address
                    )
                }
                doSearchQuery()
            }
        } else {
            Toast.makeText(
                this,
                "error code is $rCode",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private var isfirstresult = true

    /**
     * Each flag is set just before a camera move the code starts itself; onCameraChangeFinish
     * reads both and then clears them.
     */
    private var isItemClickAction = false
    private var isInputKeySearch = false
    private var locationMarker: Marker? = null
    /**
     * The device fix, used as the position of the first reverse-geocode item.
     */
    private var newLatlonPoint: LatLonPoint? = null

    private val items = arrayOf(
        "住宅区",
        "学校", "楼宇", "商场"
    )
    private val searchType = items[0]

    /**
     * 开始进行poi搜索
     */
    protected fun doSearchQuery() {
        // Always restarts at page 0 with 20 results per page, an empty type and empty city, and
        // cityLimit on.
        currentPage = 0
        query =
            PoiSearch.Query(searchKey, "", "")
        query?.cityLimit = true
        query?.pageSize = 20
        query?.pageNum = currentPage
        // A new PoiSearch is built for each call, bounded to a 1000 m circle around the center;
        // nothing is sent while the center is unknown.
        if (searchLatlonPoint != null) {
            poiSearch = PoiSearch(this, query)
            poiSearch?.setOnPoiSearchListener(this)
            poiSearch?.setBound(
                PoiSearch.SearchBound(searchLatlonPoint, 1000, true)
            )
            poiSearch?.searchPOIAsyn()
        }
    }

    /**
     * POI信息查询回调方法
     */
    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        Log.d("onPoiSearched: ", AMapException.CODE_AMAP_SUCCESS.toString())
        // Only code 1000 is handled; any other code is dropped without a message.
        if (rCode == 1000) {
            if (result != null && result.query != null) {
                Log.d("onPoiSearched: ", result.query.toString())
                // Compares the response's query with the latest one using equals, so a response to
                // a query that has since been replaced is ignored.
                if (result.query == query) {
                    Log.d("onPoiSearched: ", result.pois.size.toString())
                    poiItems = result.pois
                    if ( poiItems!=null && poiItems!!.size > 0) {
                        updateListview(poiItems!!)
                    } else {
                        Toast.makeText(
                            this,
                            "无搜索结果",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else {
                Toast.makeText(
                    this,
                    "无搜索结果",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onPoiItemSearched(
        result: PoiItem,
        rCode: Int
    ) {
    }

    /**
     * 刷新搜索结果
     */
    private fun updateListview(poiItems: ArrayList<PoiItem>) {
        // Rebuilds the adapter with firstItem at index 0 followed by the POIs, and selects row 0.
        // Example: 20 POIs give 21 rows. firstItem must already be set, by the first reverse
        // geocode or by a chosen tip, for the !! to pass.
        Log.d("updateListview: ", poiItems.size.toString())
        if ( resultData!= null) {
            resultData!!.clear()
        }
        searchResultAdapter.setSelectedPosition(0)
        resultData?.add(firstItem!!)
        if ( resultData!= null) {
            resultData!!.addAll(poiItems)
        }
        searchResultAdapter.clear()
        searchResultAdapter.add(firstItem!!)
        searchResultAdapter.addAll(poiItems)
        searchResultAdapter.notifyDataSetChanged()
    }




    // poi搜索
    private var query: PoiSearch.Query? = null // Poi查询条件类
    private var poiSearch: PoiSearch? = null // POI搜索
    private var currentPage = 0 // 当前页面，从0开始计数
    private var poiItems: ArrayList<PoiItem>? = null // poi返回的结果
    private var progDialog: ProgressDialog? = null // 搜索时进度条

    /**
     * 显示进度条
     */
    private fun showDialog() {
        // progDialog is null until onCreate creates it, so earlier calls do nothing.
        progDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progDialog?.setIndeterminate(false)
        progDialog?.setCancelable(true)
        progDialog?.setMessage("正在加载...")
        progDialog?.show()
    }

    /**
     * 隐藏进度条
     */
    private fun dismissDialog() {
        if (progDialog != null && progDialog != null) {
            progDialog!!.dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        // Forwards the state to the map view, as the map lifecycle needs.
        map.onSaveInstanceState(outState)
    }


    /**
     * 在屏幕中心添加一个marker
     */
    private fun addMarkerInScreenCenter(locationLatLng: LatLng) {
        // Converts the target to a screen point, then pins the marker there by pixels, with a
        // centered anchor and z-index 1.
        val screenPosition = aMap?.getProjection()?.toScreenLocation(locationLatLng)
        locationMarker = aMap!!.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_xz_true))
        )
        locationMarker?.setPositionByPixels(screenPosition!!.x, screenPosition.y)
        locationMarker?.setZIndex(1f)
    }

    /**
     * 屏幕中心marker 跳动
     *
     */
     fun startJumpAnimation() {
        // Computes the map point 125 dp above the pin's screen position; with no pin yet, only an
        // error is logged.
        if (locationMarker != null) {
            // 根据屏幕距离计算需要移动的目标点
            val latLng = locationMarker?.getPosition()
            val point = aMap!!.getProjection().toScreenLocation(latLng)
            point.y -= dip2px(this, 125f)
            val target = aMap!!.getProjection().fromScreenLocation(point)
        } else {
            Log.e("ama", "screenMarker is null")
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 125 dp at density 3.0 gives 125 × 3 + 0.5 = 375.5,
     * which becomes 375.
     */
    private fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    //autocomplete
    private var autoTips: List<Tip>? = null
    /**
     * For a chosen tip, sets isInputKeySearch so the camera move below skips reverse geocoding.
     * The tip then becomes the search center and list row 0, and the POI search reuses the typed
     * searchKey.
     */
    private fun searchPoi(result: Tip) {
        isInputKeySearch = true
        inputSearchKey = result.name
        searchLatlonPoint = result.point
        firstItem = PoiItem(
            "tip", searchLatlonPoint,
            inputSearchKey, result.address
        )
        firstItem?.cityName = result.district
        // Clears the area name so the tip's row shows only its name, address and district.
        firstItem?.adName = ""
        if (  resultData !=null) {
            resultData!!.clear()
        }
        searchResultAdapter.setSelectedPosition(0)
        aMap!!.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    searchLatlonPoint!!.latitude,
                    searchLatlonPoint!!.longitude
                ), 16f
            )
        )
        if (keyWord != null) {
            hideSoftKey(keyWord)
        }
        doSearchQuery()
    }

    private fun hideSoftKey(view: View) {
        val m =
            this@LocationActivity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        m.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        m.hideSoftInputFromWindow(view.windowToken, 0) //强制隐藏键盘
    }

    private var inputSearchKey: String? = null
    var homeId:String = ""
    /**
     * Moves the camera and the selection only, ignores taps on the row already selected, and does
     * not save the home.
     */
    var onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        if (position != searchResultAdapter.getSelectedPosition()) {
            val poiItem = searchResultAdapter.getItem(position) as PoiItem
            val target = LatLng(
                poiItem.latLonPoint.latitude, poiItem
                    .latLonPoint.longitude
            )
            isItemClickAction = true
            aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 16f))
            searchResultAdapter.setSelectedPosition(position)
            searchResultAdapter.notifyDataSetChanged()
        }
    }
    /**
     * Saved home position from initHome. Null, or a 0.0 coordinate, makes the first fix center on
     * the device instead.
     */
    var latLng1:LatLng?=null

}
