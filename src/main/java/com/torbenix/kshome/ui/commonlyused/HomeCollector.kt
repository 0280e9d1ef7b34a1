/*
 * Reacts to each non-null home by collecting the fence list from the fragment's view model and
 * writing one line into the geofencing address view. The when takes the first match: missing
 * coarse-location permission, then incomplete fence or home data, then a disabled first fence, and
 * otherwise the distance from the home's coordinates to latLng2. emit does not return until the
 * fence flow completes, so the next home value waits for it.
 */
package com.torbenix.kshome.ui.commonlyused

import android.content.pm.PackageManager
import android.text.Html
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.model.LatLng
import com.torbenix.kshome.R
import com.torbenix.service_home.db.entity.Home
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.app.AppHelper
import kotlin.math.roundToInt

class HomeCollector(private val owner: CommonlyUsedFragmentInitHome) : FlowCollector<Home?> {
    override suspend fun emit(home: Home?) {
        // A null home leaves the text as it is.
        home ?: return

        owner.fragment.viewModel.getfetchGeofencing()
            .catch {  }
            .collect { new ->
                when {
                    ContextCompat.checkSelfPermission(AppHelper.context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED -> {
                        owner.fragment.view!!.findViewById<TextView>(R.id.tv_geofencing_address).setText("暂未开启定位权限")
                    }
                    // Fewer than two fence entries, no address, or no usable coordinates all show
                    // the not-set text; a null in either coordinate is enough, while a zero alone is
                    // not, both must be zero.
                    new.size < 2 || home.address.isNullOrEmpty() || home.longitude == null || home.latitude == null || (home.longitude == 0.0 && home.latitude == 0.0) -> {
                        owner.fragment.view!!.findViewById<TextView>(R.id.tv_geofencing_address).setText("暂未开启或设置围栏信息")
                    }
                    new.isNotEmpty()-> {
                        // Only the first entry's flag is read; a null enable is not false, so it
                        // falls through to the distance.
                        if (new[0].enable == false) {
                            owner.fragment.view!!.findViewById<TextView>(R.id.tv_geofencing_address).setText("暂未开启或设置围栏信息")
                        } else {

                            // Stored on the fragment, so latLng1 keeps the last home point
                            // measured.
                            owner.fragment.latLng1 = LatLng(home.latitude!!, home.longitude!!)
                            val distance = AMapUtils.calculateLineDistance(owner.fragment.latLng1, owner.fragment.latLng2)
                            // Under one kilometre the distance is shown in metres, otherwise in kilometres
                            if (distance < 1000) {
                                owner.fragment.view!!.findViewById<TextView>(R.id.tv_geofencing_address).text =Html.fromHtml("距离${home.name}<font color=\"#036AB9\"><strong>${distance.roundToInt()}m</strong></font>")
                            } else {
                                // For example 1234.5 is divided to 1.2345 and shown as "1.23km",
                                // while 850.4 takes the branch above and rounds to "850m".
                                owner.fragment.view!!.findViewById<TextView>(R.id.tv_geofencing_address).text = Html.fromHtml("距离${home.name}<font color=\"#036AB9\"><strong>${"%.2f".format(distance.div(1000))}km</strong></font>")
                            }
                        }
                    }
                }
            }
    }
}
