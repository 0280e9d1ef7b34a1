// Stand-in for the EZVIZ Open SDK (com.videogo), not served by the registry here: one alarm of a camera.
package com.videogo.openapi.bean;

public class EZAlarmInfo {
    private String alarmId;
    private String deviceSerial;
    private String alarmName;
    private String alarmStartTime;
    private int isRead;

    public EZAlarmInfo(String alarmId, String deviceSerial, String alarmName, String alarmStartTime) {
        this.alarmId = alarmId;
        this.deviceSerial = deviceSerial;
        this.alarmName = alarmName;
        this.alarmStartTime = alarmStartTime;
    }

    public String getAlarmId() { return alarmId; }

    public String getDeviceSerial() { return deviceSerial; }

    public String getAlarmName() { return alarmName; }

    public String getAlarmStartTime() { return alarmStartTime; }

    public int getIsRead() { return isRead; }

    public void setIsRead(int isRead) { this.isRead = isRead; }
}
