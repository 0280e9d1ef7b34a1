// Stand-in for the EZVIZ Open SDK (com.videogo), not served by the registry here: a recording on the device's card.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZDeviceRecordFile {
    private Calendar startTime;
    private Calendar stopTime;

    public EZDeviceRecordFile(Calendar startTime, Calendar stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public Calendar getStartTime() { return startTime; }

    public Calendar getStopTime() { return stopTime; }
}
