// Stand-in for AMap's weather search (com.amap.api:search 7.9.0 is served, but it asks AMap's servers, which can't be
// reached here). The called members only: the weather of the query's city comes from the cloud
// stand-in at the app's base_url ("amap/weather"), delivered on the main thread in AMap's own result classes.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.AMapException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import pers.dpal.common.util.SPUtil;

public class WeatherSearch {
    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    private WeatherSearchQuery query;
    private OnWeatherSearchListener listener;

    public WeatherSearch(Context context) throws AMapException {
    }

    public WeatherSearchQuery getQuery() {
        return query;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void searchWeatherAsyn() {
        final WeatherSearchQuery q = query;
        final OnWeatherSearchListener l = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject weather = null;
            try {
                String base = SPUtil.INSTANCE.getString(SPUtil.BASE_URL);
                URL url = new URL(base + (base.endsWith("/") ? "" : "/") + "amap/weather?city=" + URLEncoder.encode(q.getCity(), "UTF-8"));
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                try (InputStream in = c.getInputStream()) {
                    weather = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                }
            } catch (Exception ignored) {
            }
            final JSONObject w = weather;
            main.post(() -> deliver(q, l, w));
        }).start();
    }

    private static void deliver(WeatherSearchQuery q, OnWeatherSearchListener l, JSONObject w) {
        if (l == null) return;
        int code = w == null ? AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION : AMapException.CODE_AMAP_SUCCESS;
        if (q.getType() == WeatherSearchQuery.WEATHER_TYPE_LIVE) {
            LocalWeatherLiveResult result = null;
            if (w != null) {
                JSONObject o = w.optJSONObject("live");
                LocalWeatherLive live = new LocalWeatherLive();
                live.setCity(w.optString("city"));
                live.setWeather(o.optString("weather"));
                live.setTemperature(o.optString("temperature"));
                live.setHumidity(o.optString("humidity"));
                live.setReportTime(o.optString("reportTime"));
                result = LocalWeatherLiveResult.createPagedResult(q, live);
            }
            l.onWeatherLiveSearched(result, code);
        } else {
            LocalWeatherForecastResult result = null;
            if (w != null) {
                JSONArray days = w.optJSONArray("forecast");
                List<LocalDayWeatherForecast> list = new ArrayList<>();
                for (int i = 0; days != null && i < days.length(); i++) {
                    JSONObject d = days.optJSONObject(i);
                    LocalDayWeatherForecast day = new LocalDayWeatherForecast();
                    day.setDate(d.optString("date"));
                    day.setWeek(d.optString("week"));
                    day.setDayWeather(d.optString("dayWeather"));
                    day.setNightWeather(d.optString("nightWeather"));
                    day.setDayTemp(d.optString("dayTemp"));
                    day.setNightTemp(d.optString("nightTemp"));
                    list.add(day);
                }
                LocalWeatherForecast forecast = new LocalWeatherForecast();
                forecast.setCity(w.optString("city"));
                forecast.setWeatherForecast(list);
                result = LocalWeatherForecastResult.createPagedResult(q, forecast);
            }
            l.onWeatherForecastSearched(result, code);
        }
    }
}
