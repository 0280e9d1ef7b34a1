package com.torbenix.module_device.entity.blbean;

/**
 * Body of an IR host's timed-task command (POST /api/cmd/device/deal).
 */
public class InfraredEntity {
    public String deviceId;
    public String purpose;
    public ControlReq controlParam;

    public void setControlParam(ControlReq controlParam) { this.controlParam = controlParam; }
}
