// Stand-in for the EZVIZ Open SDK (com.videogo.openapi.EZOpenSDK, io.github.ezviz-open:ezviz-sdk), not served by the
// registry here; the real one drives cameras through native code and EZVIZ's servers. Only the members the camera screens
// call. It must be set up with initLib (getInstance() is null before) and given an access token. In place of the cameras
// and EZVIZ's cloud it holds, per camera: the recordings of any day (three fixed segments, 01:00-01:30, 09:00-10:00 and
// 20:00-20:45, as far as they lie before now), on the card and in the cloud alike, and three alarms that can be marked
// read and deleted. Wi-Fi setup (smart config and AP mode) reports the camera registered after a short while, from a
// background thread as the SDK does; the settings sent are kept (wifiSentTo).
package com.videogo.openapi;

import android.app.Application;
import android.content.Context;

import com.videogo.openapi.bean.EZAlarmInfo;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;
import com.videogo.wificonfig.APWifiConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EZOpenSDK {
    private static EZOpenSDK instance;
    private final String appKey;
    private String accessToken;
    private final Map<String, List<EZAlarmInfo>> alarms = new ConcurrentHashMap<>();
    private final Map<String, String> wifiSent = new ConcurrentHashMap<>();
    private volatile Thread configThread;
    /** Start and stop (hour, minute) of the segments recorded each day. */
    private static final int[][] SEGMENTS = {{1, 0, 1, 30}, {9, 0, 10, 0}, {20, 0, 20, 45}};

    private EZOpenSDK(String appKey) {
        this.appKey = appKey;
    }

    public static boolean initLib(Application application, String appKey) {
        if (appKey == null || appKey.isEmpty()) return false;
        if (instance == null || !instance.appKey.equals(appKey)) instance = new EZOpenSDK(appKey);
        return true;
    }

    public static EZOpenSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private void requireToken() {
        if (accessToken == null || accessToken.isEmpty()) throw new IllegalStateException("EZOpenSDK: no access token");
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        requireToken();
        return new EZPlayer(deviceSerial, cameraNo);
    }

    public boolean setVideoLevel(String deviceSerial, int cameraNo, int videoLevel) {
        requireToken();
        return videoLevel >= 0 && videoLevel <= 2;
    }

    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command,
                              EZConstants.EZPTZAction action, int speed) {
        requireToken();
        return true;
    }

    /** The Wi-Fi name and password the camera [deviceSerial] was given ("ssid/password"), or null. */
    public String wifiSentTo(String deviceSerial) {
        return wifiSent.get(deviceSerial);
    }

    private void configure(String deviceSerial, String ssid, String password, Runnable registered) {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            if (configThread != Thread.currentThread()) return;
            wifiSent.put(deviceSerial, ssid + "/" + password);
            registered.run();
        });
        configThread = t;
        t.start();
    }

    public boolean startConfigWifi(Context context, String deviceSerial, String ssid, String password,
                                   EZOpenSDKListener.EZStartConfigWifiCallback callback) {
        configure(deviceSerial, ssid, password, () -> {
            callback.onStartConfigWifiCallback(deviceSerial, EZConstants.EZWifiConfigStatus.DEVICE_WIFI_CONNECTED);
            callback.onStartConfigWifiCallback(deviceSerial, EZConstants.EZWifiConfigStatus.DEVICE_PLATFORM_REGISTED);
        });
        return true;
    }

    public void stopConfigWiFi() {
        configThread = null;
    }

    public boolean startAPConfigWifiWithSsid(String ssid, String password, String deviceSerial, String verifyCode,
                                             APWifiConfig.APConfigCallback callback) {
        configure(deviceSerial, ssid, password, callback::onSuccess);
        return true;
    }

    public void stopAPConfigWifiWithSsid() {
    }

    private static List<Calendar[]> segments(Calendar start, Calendar end) {
        List<Calendar[]> out = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int[] s : SEGMENTS) {
            Calendar a = (Calendar) start.clone();
            a.set(Calendar.HOUR_OF_DAY, s[0]);
            a.set(Calendar.MINUTE, s[1]);
            a.set(Calendar.SECOND, 0);
            a.set(Calendar.MILLISECOND, 0);
            Calendar b = (Calendar) a.clone();
            b.set(Calendar.HOUR_OF_DAY, s[2]);
            b.set(Calendar.MINUTE, s[3]);
            if (b.getTimeInMillis() <= now && b.after(start) && a.before(end)) out.add(new Calendar[]{a, b});
        }
        return out;
    }

    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar start,
                                                               Calendar end) {
        requireToken();
        List<EZDeviceRecordFile> out = new ArrayList<>();
        for (Calendar[] s : segments(start, end)) out.add(new EZDeviceRecordFile(s[0], s[1]));
        return out;
    }

    public List<EZCloudRecordFile> searchRecordFileFromCloud(String deviceSerial, int cameraNo, Calendar start,
                                                             Calendar end) {
        requireToken();
        List<EZCloudRecordFile> out = new ArrayList<>();
        for (Calendar[] s : segments(start, end)) out.add(new EZCloudRecordFile(s[0], s[1]));
        return out;
    }

    private List<EZAlarmInfo> alarmsOf(String deviceSerial) {
        return alarms.computeIfAbsent(deviceSerial, serial -> {
            List<EZAlarmInfo> list = new CopyOnWriteArrayList<>();
            String[] names = {"移动侦测报警", "人形检测报警", "声音异常报警"};
            for (int i = 0; i < names.length; i++) {
                Calendar at = Calendar.getInstance();
                at.add(Calendar.HOUR_OF_DAY, -(i + 1));
                list.add(new EZAlarmInfo(serial + "-alarm-" + (i + 1), serial, names[i],
                        String.format("%tF %<tT", at)));
            }
            return list;
        });
    }

    public List<EZAlarmInfo> getAlarmList(String deviceSerial, int pageIndex, int pageSize, Calendar beginTime,
                                          Calendar endTime) {
        requireToken();
        List<EZAlarmInfo> all = alarmsOf(deviceSerial);
        int from = Math.min(pageIndex * pageSize, all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + pageSize, all.size())));
    }

    public boolean updateAlarmRead(List<String> alarmIdList) {
        requireToken();
        boolean found = false;
        for (List<EZAlarmInfo> list : alarms.values())
            for (EZAlarmInfo a : list)
                if (alarmIdList.contains(a.getAlarmId())) {
                    a.setIsRead(1);
                    found = true;
                }
        return found;
    }

    public boolean deleteAlarmInfo(List<String> alarmIdList, Object unused) {
        requireToken();
        boolean found = false;
        for (List<EZAlarmInfo> list : alarms.values())
            found |= list.removeIf(a -> alarmIdList.contains(a.getAlarmId()));
        return found;
    }
}
