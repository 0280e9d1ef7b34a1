/*
 * Shows the current weather and a forecast list for the city the device is located in. An AMap
 * location client, built in init from the application context, is set to battery-saving mode with
 * a 10 s interval when initView runs. Each successful fix sends two asynchronous WeatherSearch
 * queries, live and forecast, for the fix's city. Results come back through this activity's
 * OnWeatherSearchListener methods: the live result fills the icon and text views via
 * setWeatherState, and the forecast result refills the RecyclerView adapter. Failed fixes or
 * searches put unknown placeholders in the views, and onDestroy stops and releases the client.
 */
package com.torbenix.kshome.ui.weather

import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.services.weather.LocalWeatherForecastResult
import com.amap.api.services.weather.LocalWeatherLiveResult
import com.amap.api.services.weather.WeatherSearch
import com.amap.api.services.weather.WeatherSearch.OnWeatherSearchListener
import com.amap.api.services.weather.WeatherSearchQuery
import com.torbenix.kshome.R
import com.torbenix.kshome.ui.main.MainViewModel
import com.gyf.immersionbar.ImmersionBar

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

class WeatherActivity :
    BaseViewModelActivity<MainViewModel>(),
    OnWeatherSearchListener {
    /**
     * Assigned in the init block rather than at declaration; it lives as long as the activity and
     * is released in onDestroy.
     */
    private val mLocationClient: AMapLocationClient
    /**
     * Holds the forecast rows; its contents are replaced wholesale on each forecast callback.
     */
    var weatherRVAdapter: WeatherRVAdapter = WeatherRVAdapter()
    override fun getLayoutId(): Int {
        return R.layout.activity_weather
    }

    override fun initData() {}
    /**
     * Sets up the status bar and the list before starting location, so the adapter is already
     * attached when the first forecast arrives.
     */
    override fun initView() {
        val immersionBar = ImmersionBar.with(this@WeatherActivity)
        immersionBar.statusBarDarkFont(true)
        immersionBar.statusBarColor("#E1E6EF")
        immersionBar.init()
        findViewById<RecyclerView>(R.id.rv_weather_recycle).layoutManager =
            NewLinearLayoutManager(this@WeatherActivity)
        // Passes a 1 dp size and a transparent colour to the decoration.
        findViewById<RecyclerView>(R.id.rv_weather_recycle)
            .addItemDecoration(
                LinearItemDecoration(
                    this@WeatherActivity,
                    DensityUtil.dp2pxF(1f),
                    ResourcesCompat.getColor(resources, android.R.color.transparent, null)
                )
            )
        findViewById<RecyclerView>(R.id.rv_weather_recycle).adapter = weatherRVAdapter
        initLocation()
    }

    override fun bindListener() {}

    override fun onDestroy() {
        // The client is stopped and destroyed before super.onDestroy, so location updates end with
        // the activity.
        mLocationClient.stopLocation()
        mLocationClient.onDestroy()
        super.onDestroy()
    }

    private fun initLocation() {
        //初始化定位参数
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为低功耗模式（AMapLocationMode.Battery_Saving）
        mLocationOption.locationMode =
            AMapLocationMode.Battery_Saving //高精度模式(AMapLocationMode.Hight_Accuracy)，仅设备模式：（AMapLocationMode.Device_Sensors）
        // Updates repeat every 10 s, so both weather queries are sent again each time a fix
        // succeeds, not just once.
        mLocationOption.interval = 10000
        mLocationClient.setLocationOption(mLocationOption)
        //设置定位监听
        mLocationClient.setLocationListener { aMapLocation ->
            when (aMapLocation.errorCode) {
                // Both searches use the city name of the fix; they run independently and may
                // complete in either order.
                0 -> {
                    searchWeather(aMapLocation.city)
                    searchWeatherForecast(aMapLocation.city)
                }
                // Code 12 shows the unknown placeholders without a toast; every other non-zero
                // code also shows an error toast.
                12 -> {
                    findViewById<ImageView>(R.id.img_weather_today)
                        .setImageResource(R.drawable.icon_weather_unknown)
                    findViewById<TextView>(R.id.tv_weather_today).text = "未知"
                }
                else -> {
                    ToastUtils.showToast(R.string.index_location_search_error)
                    findViewById<ImageView>(R.id.img_weather_today)
                        .setImageResource(R.drawable.icon_weather_unknown)
                    findViewById<TextView>(R.id.tv_weather_today).text = "未知"
                }
            }
        }
        mLocationClient.startLocation()
    }

    private fun searchWeather(city: String) {
        // A new WeatherSearch is built for each query with this activity as listener, so the live
        // and forecast searches never share a query object.
        val mWeatherSearch = WeatherSearch(AppHelper.getContext())
        val mquery = WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE)
        mWeatherSearch.query = mquery //设置实况天气的查询
        mWeatherSearch.setOnWeatherSearchListener(this)
        mWeatherSearch.searchWeatherAsyn() //异步搜索
    }

    private fun searchWeatherForecast(city: String) {
        val mWeatherSearch = WeatherSearch(AppHelper.getContext())
        val mquery = WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_FORECAST)
        mWeatherSearch.query = mquery //设置预报天气的查询
        mWeatherSearch.setOnWeatherSearchListener(this)
        mWeatherSearch.searchWeatherAsyn() //异步搜索
    }

    override fun onWeatherLiveSearched(
        weatherLiveResult: LocalWeatherLiveResult?,
        rCode: Int
    ) {
        // 1000 is the success code checked here. Any other code, or a success with no live result,
        // shows the toast and resets all three texts and the large icon to unknown.
        if (rCode == 1000) {
            if (weatherLiveResult?.liveResult != null) {
                val weatherlive =
                    weatherLiveResult.liveResult
                val weather = weatherlive.weather
                setWeatherState(weather)
                // On success the today label shows the city from the live result; on failure it
                // shows unknown instead.
                findViewById<TextView>(R.id.tv_weather_today).text = weatherlive.city
                findViewById<TextView>(R.id.tv_wendu).text =
                    weatherlive.temperature + "℃"
                findViewById<TextView>(R.id.tv_shidu).text =
                    weatherlive.humidity + "%"
            } else {
                ToastUtils.showToast(R.string.index_weather_search_error)
                findViewById<TextView>(R.id.tv_weather_today).text = "未知"
                findViewById<TextView>(R.id.tv_wendu).text = "未知"
                findViewById<TextView>(R.id.tv_shidu).text = "未知"
                findViewById<ImageView>(R.id.iv_weather)
                    .setImageResource(R.drawable.icon_weather_unknown)
            }
        } else {
            ToastUtils.showToast(R.string.index_weather_search_error)
            findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_weather_unknown)
            findViewById<TextView>(R.id.tv_weather_today).text = "未知"
            findViewById<TextView>(R.id.tv_wendu).text = "未知"
            findViewById<TextView>(R.id.tv_shidu).text = "未知"
        }
    }

    override fun onWeatherForecastSearched(
        weatherForecastResult: LocalWeatherForecastResult?,
        rcode: Int
    ) {
        // The list is cleared before any check of the result, so a null result leaves the list
        // empty rather than stale.
        weatherRVAdapter.clear()
        if (weatherForecastResult != null) {
            weatherRVAdapter.addAll(weatherForecastResult.forecastResult.weatherForecast)
        }
        weatherRVAdapter.notifyDataSetChanged()
    }

    /**
     * Matches the description by substring, and the first match wins, so order matters. Thunder
     * shower is tested before rain; otherwise a description containing it would show as plain
     * rain. A mixed description such as 晴转多云 shows sunny because 晴 is tested first, and 阴转小雨 shows
     * rain because 雨 comes before 阴.
     */
    private fun setWeatherState(weather: String) {
        if (weather.contains("晴")) {
            findViewById<TextView>(R.id.tv_weather).text = "晴"
            findViewById<ImageView>(R.id.iv_weather).setImageResource(R.drawable.icon_sunny)
            findViewById<ImageView>(R.id.img_weather_today)
                .setImageResource(R.drawable.icon_weather_fine)
        } else if (weather.contains("云")) {
            findViewById<TextView>(R.id.tv_weather).text = "多云"
            findViewById<ImageView>(R.id.iv_weather).setImageResource(R.drawable.icon_cloud)
            findViewById<ImageView>(R.id.img_weather_today)
                .setImageResource(R.drawable.icon_weather_cloudy)
        } else if (weather.contains("雷阵雨")) {
            findViewById<TextView>(R.id.tv_weather).text = "雷阵雨"
            findViewById<ImageView>(R.id.iv_weather).setImageResource(R.drawable.icon_thunder_shower)
            findViewById<ImageView>(R.id.img_weather_today)
                .setImageResource(R.drawable.icon_weather_thunder_shower)
        } else if (weather.contains("雨")) {
            findViewById<TextView>(R.id.tv_weather).text = "雨"
            findViewById<ImageView>(R.id.iv_weather).setImageResource(R.drawable.icon_rain)
            findViewById<ImageView>(R.id.img_weather_today)
                .setImageResource(R.drawable.icon_weather_rain)
        } else if (weather.contains("雪")) {
            findViewById<TextView>(R.id.tv_weather).text = "雪"
            findViewById<ImageView>(R.id.iv_weather).setImageResource(R.drawable.icon_snow)
            findViewById<ImageView>(R.id.img_weather_today)
                .setImageResource(R.drawable.icon_weather_snow)
        } else if (weather.contains("阴")) {
            findViewById<TextView>(R.id.tv_weather).text = "阴"
            findViewById<ImageView>(R.id.iv_weather).setImageResource(R.drawable.icon_overcast)
            findViewById<ImageView>(R.id.img_weather_today)
                .setImageResource(R.drawable.icon_weather_yin)
        } else if (weather.contains("霾")) {
            findViewById<TextView>(R.id.tv_weather).text = "霾"
            findViewById<ImageView>(R.id.iv_weather).setImageResource(R.drawable.icon_wumai)
            findViewById<ImageView>(R.id.img_weather_today)
                .setImageResource(R.drawable.icon_weather_haze)
        } else {
            // A description matching none of the seven keywords sets the label and both icons to
            // unknown.
            findViewById<TextView>(R.id.tv_weather).text = "未知"
            findViewById<ImageView>(R.id.iv_weather)
                .setImageResource(R.drawable.icon_weather_unknown)
            findViewById<ImageView>(R.id.img_weather_today)
                .setImageResource(R.drawable.icon_weather_unknown)
        }
    }

    /**
     * Runs when the instance is constructed, before initView, so mLocationClient exists when
     * initLocation configures it.
     */
    init {
        mLocationClient = AMapLocationClient(AppHelper.getContext())
    }
}
