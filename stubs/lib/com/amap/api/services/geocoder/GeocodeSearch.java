// Stand-in for AMap's reverse geocoding (com.amap.api:search 7.9.0 is served, but it asks AMap's servers, which can't be
// reached here, and AMap's map data can't be had). The called members only: the address of a point is the city of the
// "amap.position" setting (AMapLocationClient.position()) and the point's coordinates, delivered on the main thread in
// AMap's own result classes.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import java.util.Locale;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public final void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public final void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            if (query == null || query.getPoint() == null) {
                l.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
            } else {
                l.onRegeocodeSearched(new RegeocodeResult(query, addressOf(query.getPoint())), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    /** The address of a point: the setting's city and the point's coordinates (no province or district is known). */
    public static RegeocodeAddress addressOf(LatLonPoint point) {
        String city = AMapLocationClient.position().getCity();
        RegeocodeAddress address = new RegeocodeAddress();
        address.setProvince("");
        address.setCity(city);
        address.setDistrict("");
        address.setFormatAddress(city + coordinates(point));
        return address;
    }

    /** The point's coordinates as text: "(latitude,longitude)". */
    public static String coordinates(LatLonPoint point) {
        return String.format(Locale.ROOT, "(%.6f,%.6f)", point.getLatitude(), point.getLongitude());
    }
}
