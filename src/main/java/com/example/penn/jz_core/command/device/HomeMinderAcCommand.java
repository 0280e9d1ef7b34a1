/*
 * Builds the JSON text that sets one air-conditioner unit through a home-minder gateway device. It
 * reuses HomeMinderCommand's json helper for the cmd and device_mac keys.
 */
package com.example.penn.jz_core.command.device;

/**
 * 管家类中央空调指令（JSON 文本，见 HomeMinderCommand）：网关侧设备与子机各带 mac 与 tag，type 为 AcCommandType 名称。
 */
public class HomeMinderAcCommand {
    private static volatile HomeMinderAcCommand INSTANCE;

    public static HomeMinderAcCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (HomeMinderAcCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HomeMinderAcCommand();
                }
            }
        }
        return INSTANCE;
    }

    private HomeMinderAcCommand() {}

    /**
     * Tags are typed as Object, so a number or a string passes through as that JSON type. A null
     * tag or value is kept as an explicit JSON null.
     */
    public String getControlAcCmd(String deviceMac, Object deviceTag, String subDeviceMac, Object subDeviceTag, String type, String value) {
        return HomeMinderCommand.json("ac", deviceMac).put("device_tag", deviceTag)
                .put("sub_device_mac", subDeviceMac).put("sub_device_tag", subDeviceTag)
                .put("type", type).put("value", value).toString();
    }
}
