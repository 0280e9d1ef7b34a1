// Stand-in for the EZVIZ Open SDK (com.videogo), not served by the registry here: a recording in the EZVIZ cloud.
package com.videogo.openapi.bean;

import java.util.Calendar;

public class EZCloudRecordFile {
    private Calendar startTime;
    private Calendar stopTime;

    public EZCloudRecordFile(Calendar startTime, Calendar stopTime) {
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public Calendar getStartTime() { return startTime; }

    public Calendar getStopTime() { return stopTime; }
}
