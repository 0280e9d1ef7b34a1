/*
 * Shows a bottom dialog where the user picks a province, then a city, then a district or county,
 * all read from the bundled pca.json asset. initView parses the asset into JsonBean2 objects and
 * builds parallel name lists. It finds the positions of the preset names, then shows either the
 * province list or, when a province is preset, the area list with all three tabs filled.
 * bindListener wires item clicks that move one RecyclerView from adapter to adapter down the chain
 * and update the tab texts and colours. Tapping an area reports the three names to
 * positiveListener and dismisses the dialog.
 */
package pers.dpal.common.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import org.json.JSONArray

import pers.dpal.common.R
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.dialogadapter.AreaItemDialogRVAdapter
import pers.dpal.common.dialog.dialogadapter.CityItemDialogRVAdapter
import pers.dpal.common.dialog.dialogadapter.CityPickerDialogRVAdapter
import pers.dpal.common.entity.CardBean
import pers.dpal.common.entity.JsonBean2
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.GetJsonDataUtil
import pers.dpal.common.util.NewLinearLayoutManager

/**
 * The constructor values are the preset selection. An empty province makes initView start at the
 * province list; otherwise all three names are looked up and their lists shown.
 */
class cityPickerviewDialog(
    /** 属性  */
    var province: String = "",
    var city: String = "",
    var area: String = ""
) : BaseDialogFragment<Any>() {

    /**
     * The setter's JVM name is changed because Kotlin's generated setPositiveListener would
     * otherwise have the same JVM signature as the explicit setPositiveListener below, and the two
     * would clash.
     */
    var positiveListener: ((province: String?, city: String?, area: String?) -> Unit)? = null
        @JvmName("positiveListener") set
    /**
     * Lets Kotlin callers pass a trailing lambda; it just stores the listener in positiveListener.
     */
    fun setPositiveListener(listener: (province: String?, city: String?, area: String?) -> Unit) { positiveListener = listener }
    /**
     * Called only from the close icon's handler. A dismiss by touching outside or by picking an
     * area does not invoke it.
     */
    var negativeListener: (() -> Unit)? = null

    /**
     * 创建数据源
     */
    var rvAdapter1: CityPickerDialogRVAdapter = CityPickerDialogRVAdapter()
    /**
     * Each adapter keeps its own select…Postion field, which initView and the click handlers set
     * to mark the highlighted row.
     */
    var rvAdapter2: CityItemDialogRVAdapter = CityItemDialogRVAdapter()
    var rvAdapter3: AreaItemDialogRVAdapter = AreaItemDialogRVAdapter()

    /**
     * 初始化数据
     */
    private val provinceItems: MutableList<CardBean> = ArrayList()
    /**
     * cityItems[p] holds the cities of provinceItems[p], and areaItems[p][c] holds the areas of
     * city c in that province, so all three lists share the province index.
     */
    private val cityItems: MutableList<MutableList<CardBean>> = ArrayList()
    private val areaItems: MutableList<MutableList<MutableList<CardBean>>> = ArrayList()

    /**
     * These hold the names picked so far; the province and city values are what positiveListener
     * receives. The area passed to the listener is read from rvAdapter3 instead of areaDialog.
     */
    var provinceDialog: String? = ""
    var cityDialog: String? = ""
    var areaDialog: String? = ""

    /**
     * These are the positions of the preset names. Each stays 0 when nothing matches, so a missing
     * name falls back to the first entry.
     */
    var provinceInt = 0
    var cityInt = 0
    var areaInt = 0

    override fun getLayoutId(): Int {
        return R.layout.layout_citypicker
    }

    override fun initView() {
        gravity = Gravity.BOTTOM
        dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT
        setCanceledOnTouchOutside(true)

        val jsonStr = GetJsonDataUtil().getJson(AppHelper.context, "pca.json")
        // parseData returns an empty or partial list if the JSON cannot be parsed, rather than
        // throwing.
        val jsonS = parseData(jsonStr)

        //默认列表布局
        view.findViewById<RecyclerView>(R.id.rv_recycle).layoutManager =
            NewLinearLayoutManager(AppHelper.context)
        view.findViewById<RecyclerView>(R.id.rv_recycle).addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                DensityUtil.dp2pxF(5f),
                ResourcesCompat.getColor(resources, android.R.color.transparent, null)
            )
        )

        //遍历数据, 保存名称
        for (jsons in jsonS) {
            // Builds one province's city names and, for each city, its list of area names, so the
            // nesting mirrors JsonBean2.
            val cities: MutableList<CardBean> = ArrayList()
            val areas: MutableList<MutableList<CardBean>> =
                ArrayList()
            //遍历city
            for (city in jsons.cityList) {
                cities.add(CardBean(city.name))
                //对区/县的数据进行处理
                val tempArea: MutableList<CardBean> = ArrayList()
                for (area in city.area) {
                    tempArea.add(CardBean(area))
                }
                areas.add(tempArea)
            }
            // The province is appended in the same pass as its cities and areas, which keeps all
            // three outer lists aligned by index.
            provinceItems.add(CardBean(jsons.name))

            cityItems.add(cities)
            areaItems.add(areas)
        }

        provinceDialog = province
        cityDialog = city
        areaDialog = area

        //找到默认数据的位置
        for (i in provinceItems.indices) {
            // The loop does not break, so the last matching name wins; with province "" no entry
            // matches and provinceInt stays 0.
            if (provinceItems[i].name == province) {
                provinceInt = i
                rvAdapter1.selectProvincePostion = i
            }
        }

        // This depends on provinceInt from the loop above, so the province must be resolved before
        // the city. For example, if the preset city is third in that province, cityInt becomes 2.
        for (i in cityItems[provinceInt].indices) {
            if (cityItems[provinceInt][i].name == city) {
                cityInt = i
                rvAdapter2.selectCityPostion = i
            }
        }

        // This searches only the areas of the already resolved province and city.
        for (i in areaItems[provinceInt][cityInt].indices) {
            if (areaItems[provinceInt][cityInt][i].name == area) {
                areaInt = i
                rvAdapter3.selectAreaPostion = i
            }
        }


        //先处理数据, 如果未传递有效的参数， 默认显示省、市、区
        if (province.isEmpty()) {
            // With no preset, only the province list is shown and the other tabs keep their layout
            // visibility.
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter1
            setAllRV1Json(jsonS)
            view.findViewById<TextView>(R.id.tv_citypicker).text = "选择省份/地区"
        } else {
            // With a preset, the dialog opens at the area level with all three tabs visible and
            // filled in, so the user can change just the area.
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter3
            (view.findViewById<View>(R.id.img_province) as androidx.cardview.widget.CardView).visibility =
                View.VISIBLE
            (view.findViewById<View>(R.id.line_province) as View).visibility =
                View.VISIBLE
            (view.findViewById<View>(R.id.tv_province) as TextView).visibility =
                View.VISIBLE

            (view.findViewById<View>(R.id.img_city) as androidx.cardview.widget.CardView).visibility =
                View.VISIBLE
            (view.findViewById<View>(R.id.line_city) as View).visibility =
                View.VISIBLE
            (view.findViewById<View>(R.id.tv_city) as TextView).visibility =
                View.VISIBLE

            (view.findViewById<View>(R.id.img_area) as androidx.cardview.widget.CardView).visibility =
                View.VISIBLE
            (view.findViewById<View>(R.id.tv_area) as TextView).visibility =
                View.VISIBLE

            // Red marks the tab whose list is currently shown; the other tabs are drawn black.
            view.findViewById<TextView>(R.id.tv_area).setTextColor(Color.RED)
            view.findViewById<TextView>(R.id.tv_city).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_province).setTextColor(Color.BLACK)

            (view.findViewById<View>(R.id.tv_province) as TextView).text =
                jsonS[provinceInt].name
            (view.findViewById<View>(R.id.tv_city) as TextView).text =
                jsonS[provinceInt].cityList?.get(cityInt)?.name
            (view.findViewById<View>(R.id.tv_area) as TextView).text =
                jsonS[provinceInt].cityList?.get(cityInt)?.area?.get(areaInt)
            // All three adapters are filled here so that tapping any tab can switch back to a list
            // that already holds the right data.
            setAllRV1Json(jsonS)
            setAllRV2Json(jsonS[provinceInt].cityList)
            setAllRV3Json(jsonS[provinceInt].cityList?.get(cityInt)!!.area)

            // Both tab indicators are set to the solid red resource, as when a city and an area
            // have already been chosen.
            view.findViewById<ImageView>(R.id.img_item_city).setImageResource(R.color.red)
            view.findViewById<ImageView>(R.id.img_item_area).setImageResource(R.color.red)
            view.findViewById<TextView>(R.id.tv_citypicker).text = "选择区/县"

        }
    }


    /**
     * 设置RV 省份的构造方法
     *
     * @param jsonS 得到全国省份的Bean
     */
    fun setAllRV1Json(jsonS: List<JsonBean2>) {
        // Clears, adds, then does a full refresh. setAllRV2Json and setAllRV3Json follow the same
        // pattern for their adapters.
        rvAdapter1.clear()
        rvAdapter1.addAll(jsonS)
        rvAdapter1.notifyDataSetChanged()
    }


    /**
     * RV 城市的构造方法
     *
     * @param cityBeans 省份poi的列表
     */
    fun setAllRV2Json(cityBeans: List<JsonBean2.CityBean>) {
        rvAdapter2.clear()
        rvAdapter2.addAll(cityBeans)
        rvAdapter2.notifyDataSetChanged()
    }


    /**
     * RV 区/县的构造方法
     *
     * @param strings 城市区/县的String列表
     */
    fun setAllRV3Json(strings: List<String>) {
        rvAdapter3.clear()
        rvAdapter3.addAll(strings)
        rvAdapter3.notifyDataSetChanged()
    }

    override fun bindListener() {
        //设置recyclerView的onClick监听
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener {
            // Notifies the caller first, then closes the dialog.
            negativeListener?.let { it() }
            dismiss()
        }

        // Province tapped: the city list for that province replaces the current list. The area tab
        // is hidden until a city is picked.
        rvAdapter1.setOnItemItemClickListener { _, position ->
            //点击的是省市
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = null
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter2
            rvAdapter1.selectProvincePostion = position
            rvAdapter2.clear()
            // This loads the cities of the tapped province from the JsonBean2 held by rvAdapter1,
            // not from cityItems.
            rvAdapter2.addAll(rvAdapter1.getItem(position)!!.cityList)
            rvAdapter2.notifyDataSetChanged()
            view.findViewById<View>(R.id.img_province).visibility = View.VISIBLE
            view.findViewById<View>(R.id.line_province).visibility = View.VISIBLE
            view.findViewById<View>(R.id.tv_province).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_province).text = rvAdapter1.getItem(position)?.name
            provinceDialog = rvAdapter1.getItem(position)?.name

            view.findViewById<View>(R.id.img_city).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.img_item_city).setImageResource(R.drawable.shape_border_1_red)
            view.findViewById<View>(R.id.tv_city).visibility = View.VISIBLE
            // The line after the city tab and the whole area tab are hidden, because no city has
            // been chosen yet in the new province.
            view.findViewById<View>(R.id.line_city).visibility = View.GONE

            view.findViewById<View>(R.id.img_area).visibility = View.GONE
            view.findViewById<View>(R.id.tv_area).visibility = View.GONE

            view.findViewById<TextView>(R.id.tv_city).setTextColor(Color.RED)
            view.findViewById<TextView>(R.id.tv_province).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_area).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_city).text = "请选择城市"
            view.findViewById<TextView>(R.id.tv_citypicker).text = "选择城市"
            // -1 leaves no city highlighted, because the previous highlight belonged to another
            // province.
            rvAdapter2.selectCityPostion = -1
        }

        // City tapped: this moves to the area list of that city and shows the area tab as the next
        // step.
        rvAdapter2.setOnItemItemClickListener { _, position ->
            //点击的是城市
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = null
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter3
            rvAdapter2.selectCityPostion = position
            rvAdapter3.clear()
            // The areas come straight from the tapped CityBean's area strings.
            rvAdapter3.addAll(rvAdapter2.getItem(position)!!.area)
            rvAdapter3.notifyDataSetChanged()
            view.findViewById<ImageView>(R.id.img_item_city).setImageResource(R.color.red)
            view.findViewById<TextView>(R.id.tv_city).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_city)
                .text = rvAdapter2.getItem(position)?.name
            cityDialog = rvAdapter2.getItem(position)?.name

            view.findViewById<View>(R.id.line_city).visibility = View.VISIBLE
            view.findViewById<View>(R.id.img_area).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.img_item_area).setImageResource(R.drawable.shape_border_1_red);

            view.findViewById<View>(R.id.tv_area).visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.tv_area).setTextColor(Color.RED)
            view.findViewById<TextView>(R.id.tv_province).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_city).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_area).text = "请选择区/县"
            view.findViewById<TextView>(R.id.tv_citypicker).text = "选择区/县"
            // -1 clears any area highlight left from the previous city.
            rvAdapter3.selectAreaPostion = -1
        }
        // Area tapped: this marks the row, reports province, city and area, and closes. The names
        // chosen earlier in the session come from provinceDialog and cityDialog.
        rvAdapter3.setOnItemItemClickListener { _, position ->
            //点击的是区/县
            //接口调用
            view.findViewById<TextView>(R.id.tv_area).text = rvAdapter3.getItem(position)
            view.findViewById<ImageView>(R.id.img_item_area).setImageResource(R.color.red)
            rvAdapter3.selectAreaPostion = position
            rvAdapter3.notifyDataSetChanged()
            // Those names come from getItem(...)?.name and may be null. In that case the dialog
            // still closes but no listener is called.
            if (provinceDialog != null && cityDialog != null) {
                positiveListener?.let {
                    it(provinceDialog, cityDialog, rvAdapter3.getItem(position))
                }
            }
            dismiss()

        }

        // Tab taps only switch the visible list and tab colours. Later selections and adapter data
        // are kept, so returning to a deeper tab shows what was there before.
        view.findViewById<TextView>(R.id.tv_province).setOnClickListener {
            view.findViewById<TextView>(R.id.tv_province).setTextColor(Color.RED)
            view.findViewById<TextView>(R.id.tv_city).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_area).setTextColor(Color.BLACK)

            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = null
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter1

            rvAdapter1.notifyDataSetChanged()
            view.findViewById<TextView>(R.id.tv_citypicker).text = "选择省份/地区"
        }

        view.findViewById<TextView>(R.id.tv_city).setOnClickListener {
            view.findViewById<TextView>(R.id.tv_province).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_city).setTextColor(Color.RED)
            view.findViewById<TextView>(R.id.tv_area).setTextColor(Color.BLACK)

            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = null
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter2

            rvAdapter2.notifyDataSetChanged()
            view.findViewById<TextView>(R.id.tv_citypicker).text = "选择城市"
        }

        view.findViewById<TextView>(R.id.tv_area).setOnClickListener {
            view.findViewById<TextView>(R.id.tv_province).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_city).setTextColor(Color.BLACK)
            view.findViewById<TextView>(R.id.tv_area).setTextColor(Color.RED)

            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = null
            view.findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter3
            rvAdapter3.notifyDataSetChanged()
            view.findViewById<TextView>(R.id.tv_citypicker).text = "选择区/县"
        }

    }

    /**
     * 将json数据解析成BEAN类
     */
    private fun parseData(result: String): ArrayList<JsonBean2> { //Gson 解析
        // Each array element is turned back into a string with optJSONObject(i).toString() and
        // mapped by Gson into JsonBean2. If any step throws, the entries parsed so far are kept
        // and returned.
        val detail = ArrayList<JsonBean2>()
        try {
            val data = JSONArray(result)
            val gson = Gson()

            for (i in 0 until data.length()) {
                val entity: JsonBean2 = gson.fromJson(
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
}
