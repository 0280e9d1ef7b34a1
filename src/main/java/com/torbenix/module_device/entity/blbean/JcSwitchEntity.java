package com.torbenix.module_device.entity.blbean;

/**
 * Body of POST /api/cmd/device/deal (and the WiFi controller deal): the device, the purpose
 * ("CONTROL") and the control to apply.
 */
public class JcSwitchEntity {
    public String deviceId;
    public String purpose;
    public ControlParamBean controlParam;

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setPurpose(String purpose) { this.purpose = purpose; }

    public void setControlParam(ControlParamBean controlParam) { this.controlParam = controlParam; }
}
