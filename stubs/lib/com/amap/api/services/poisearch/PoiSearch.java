// Stand-in for AMap's place search (com.amap.api:search 7.9.0 is served, but it asks AMap's servers, which can't be
// reached here, and AMap's map data can't be had). The called members only: a search answers the one place at the
// bound's centre, titled with the query's keyword, or with the centre's address (GeocodeSearch.addressOf) when the
// keyword is empty; it is delivered on the main thread in AMap's own result classes.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** A search's keyword and the page asked for (its category and city don't narrow the one place a search answers). */
    public static class Query {
        private final String queryString;
        private boolean cityLimit;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.queryString = query == null ? "" : query;
        }

        public String getQueryString() {
            return queryString;
        }

        public boolean getCityLimit() {
            return cityLimit;
        }

        public void setCityLimit(boolean cityLimit) {
            this.cityLimit = cityLimit;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle around a centre (the one place a search answers, at the centre, lies within any radius). */
    public static class SearchBound {
        private final LatLonPoint center;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
        }

        public LatLonPoint getCenter() {
            return center;
        }
    }

    private Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            if (q == null || b == null || b.getCenter() == null) {
                l.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                return;
            }
            ArrayList<PoiItem> pois = new ArrayList<>();
            // the one place fills the first page; later pages are empty
            if (q.getPageNum() == 0) pois.add(placeAt(b.getCenter(), q.getQueryString()));
            l.onPoiSearched(PoiResult.createPagedResult(q, b, new ArrayList<>(), new ArrayList<>(),
                Math.max(1, q.getPageSize()), 1, pois), AMapException.CODE_AMAP_SUCCESS);
        });
    }

    private static PoiItem placeAt(LatLonPoint center, String keyword) {
        RegeocodeAddress address = GeocodeSearch.addressOf(center);
        String coordinates = GeocodeSearch.coordinates(center);
        String title = keyword.isEmpty() ? address.getFormatAddress() : keyword;
        PoiItem item = new PoiItem(coordinates, new LatLonPoint(center.getLatitude(), center.getLongitude()), title, coordinates);
        item.setProvinceName(address.getProvince());
        item.setCityName(address.getCity());
        item.setAdName(address.getDistrict());
        item.setDistance(0);
        return item;
    }
}
