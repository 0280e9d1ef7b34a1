// Stand-in for AMap's location client (com.amap.api:location 6.5.1 is served, but it refuses to start before its privacy
// calls, and a fix needs the device's position and AMap's servers). The called members only: a fix is the position
// in the "amap.position" setting ("latitude,longitude,city"; default: Shanghai), once or every interval of the option.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started || listener == null) return;
            listener.onLocationChanged(position());
            if (option.isOnceLocation()) started = false;
            else handler.postDelayed(this, Math.max(1000L, option.getInterval()));
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** The device's position, from the "amap.position" setting. */
    public static AMapLocation position() {
        String[] parts = System.getProperty("amap.position", "31.2304,121.4737,上海市").split(",");
        AMapLocation location = new AMapLocation("stand-in");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setCity(parts.length > 2 ? parts[2].trim() : "");
        location.setErrorCode(0);
        return location;
    }
}
