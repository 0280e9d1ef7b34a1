/*
 * Walks the city picker through its three levels and checks each against the pca.json asset the
 * test reads itself. The one list first holds the provinces; tapping a row refills it with that
 * province's cities, then with that city's areas, and tapping an area calls the positive listener
 * with the three names. rows lays the list out before every count or tap, because only laid-out
 * rows have view holders.
 */
package pers.dpal.common.dialog

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import pers.dpal.common.R
import pers.dpal.common.app.BaseApplication

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class CityPickerDialogTest {

    @After
    fun reset() = ARouter.getInstance().destroy()

    @Test
    fun picksProvinceCityAndAreaFromTheAsset() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val provinces = JSONArray(host.assets.open("pca.json").reader().readText())
        val dialog = cityPickerviewDialog("", "", "")
        var picked: Triple<String?, String?, String?>? = null
        dialog.setPositiveListener { province, city, area -> picked = Triple(province, city, area) }
        dialog.show(host.supportFragmentManager, "city")
        shadowOf(Looper.getMainLooper()).idle()
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_recycle)

        assertEquals(provinces.length(), rows(list))
        tapRow(list, 1)
        val province = provinces.getJSONObject(1)
        assertEquals(province.getJSONArray("cityList").length(), rows(list))
        tapRow(list, 0)
        val city = province.getJSONArray("cityList").getJSONObject(0)
        assertEquals(city.getJSONArray("area").length(), rows(list))
        tapRow(list, 2)

        // Province at index 1, its city at index 0 and that city's area at index 2, the same
        // positions tapped above.
        assertEquals(Triple(province.getString("name"), city.getString("name"), city.getJSONArray("area").getString(2)), picked)
    }

    /**
     * Idling first applies the adapter change from the last tap; the fixed 1080x1920 layout then
     * binds the visible rows so they can be found.
     */
    private fun rows(list: RecyclerView): Int {
        shadowOf(Looper.getMainLooper()).idle()
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list.adapter!!.itemCount
    }

    private fun tapRow(list: RecyclerView, position: Int) {
        rows(list)
        // Only a laid-out row has a holder, so a position outside the visible rows would fail the
        // !! here.
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }
}
