package com.torbenix.module_device.entity.blbean;

/**
 * An IR air conditioner timed task: slot, start, interval, repeat, enabled, and the AC state to set.
 */
public class InfraredActions {
    public Integer taskIndex;
    public String startTime;
    public Integer taskInterval;
    public Integer repeatTime;
    public Integer taskEnable;
    public Integer controlType;
    public String acSwitch;
    public String acMode;
    public String acWindDirection;
    public String acWindSpeed;
    public Integer acTemp;
}
