/*
 * Builds hex command strings for a central air-conditioning unit identified by a device ID behind
 * a gateway node. Each public method picks a SubCentralAcCmd constructor, and the constructor's
 * parameter list fixes the function code. That code decides which fields getCmdValue lays out:
 * function, value bytes, 01, the device ID, then a capped additive checksum. The outer method
 * wraps the sub-command in a transparent CmdFrame for addr. A field that the chosen constructor
 * leaves unset stays 0 and is not part of that function's layout.
 */
package com.example.penn.jz_core.command.device;

import android.text.TextUtils;
import android.util.Log;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 中央空调指令
 */
public class CentralAcCommand {
    /**
     * Lazily created singleton guarded by double-checked locking; volatile makes the constructed
     * object visible to every thread that reads the reference.
     */
    private static volatile CentralAcCommand INSTANCE;

    public static CentralAcCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (CentralAcCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CentralAcCommand();
                }
            }
        }
        return INSTANCE;
    }

    private CentralAcCommand() {}

    /**
     * 获取中央空调开关的指令
     */
    public String getSwitchCmd(String gatewayAddr, String addr, String deviceId, int value) {
        // Writes the device ID to the debug log under the tag "getSwitchCmd: " each time a switch
        // frame is built.
        Log.d("getSwitchCmd: ", deviceId);
        SubCentralAcCmd cmd = new SubCentralAcCmd(deviceId, value);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取组合指令
     */
    public String getAllCmd(String gatewayAddr, String addr, String deviceId,
                            int switchVal, int temp, int mode, int windSpeed) {
        // The five-int constructor selects function code 60, so switch, temperature, mode and wind
        // speed all travel in one sub-command.
        SubCentralAcCmd cmd = new SubCentralAcCmd(deviceId, switchVal, temp, mode, windSpeed);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取中央空调温度的指令
     */
    public String getTemperatureCmd(String gatewayAddr, String addr, String deviceId, int switchVal, int temp) {
        // The trailing 0 only selects the temperature constructor, and its value is discarded.
        SubCentralAcCmd cmd = new SubCentralAcCmd(deviceId, switchVal, temp, 0);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取中央空调模式的指令
     */
    public String getPatternCmd(String gatewayAddr, String addr, String deviceId, int switchVal, int mode) {
        // The three-argument constructor selects the mode function, so mode is the value that gets
        // encoded.
        SubCentralAcCmd cmd = new SubCentralAcCmd(deviceId, switchVal, mode);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取中央空调风速的指令
     */
    public String getWindSpeedCmd(String gatewayAddr, String addr, String deviceId, int switchVal, int windSpeed) {
        // The empty string only picks the wind-speed constructor over the temperature one, because
        // both would otherwise take (String, int, int, ...) with an int last.
        SubCentralAcCmd cmd = new SubCentralAcCmd(deviceId, switchVal, windSpeed, "");
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 中央空调数据帧的子指令
     */
    private static class SubCentralAcCmd {
        /**
         * The device address is appended to the frame as given, so it must already be a hex
         * string; its length is not checked.
         */
        private final String deviceAddr;
        private final int switchState;
        /**
         * Set only by the constructor, func alone decides which layout getCmdValue produces.
         */
        private final String func;
        private int temp;
        private int mode;
        private int windSpeed;

        public static final String FUNC_SWITCH = "31";
        public static final String FUNC_TEMP = "32";
        public static final String FUNC_MODE = "33";
        public static final String FUNC_WIND_SPEED = "34";
        public static final String FUNC_WIND_DIRECTION = "35";
        public static final String FUNC_HUMIDITY = "36";   //空气湿度.
        public static final String FUNC_CLEANLINESS = "37";    //空气洁净度.
        public static final String FUNC_QUERY = "50";      //基本的查询功能.
        public static final String FUNC_ALL = "60";      //组合指令.

        /**
         * Switch-only constructor; its function code 31 matches none of the explicit branches in
         * getCmdValue and so takes the final else layout.
         */
        public SubCentralAcCmd(String deviceAddr, int switchState) {
            this.func = FUNC_SWITCH;
            this.deviceAddr = deviceAddr;
            this.switchState = switchState;
        }

        /**
         * NoUse exists only to give this overload a different signature from the mode constructor.
         */
        public SubCentralAcCmd(String deviceAddr, int switchState, int temp, int NoUse) {
            this.func = FUNC_TEMP;
            this.deviceAddr = deviceAddr;
            this.switchState = switchState;
            this.temp = temp;
        }

        public SubCentralAcCmd(String deviceAddr, int switchState, int mode) {
            this.func = FUNC_MODE;
            this.deviceAddr = deviceAddr;
            this.switchState = switchState;
            this.mode = mode;
        }

        public SubCentralAcCmd(String deviceAddr, int switchState, int windSpeed, String NoUse) {
            this.func = FUNC_WIND_SPEED;
            this.deviceAddr = deviceAddr;
            this.switchState = switchState;
            this.windSpeed = windSpeed;
        }

        public SubCentralAcCmd(String deviceAddr, int switchState, int temp, int mode, int windSpeed) {
            this.func = FUNC_ALL;
            this.deviceAddr = deviceAddr;
            this.switchState = switchState;
            this.temp = temp;
            this.mode = mode;
            this.windSpeed = windSpeed;
        }

        /**
         * Dispatches on func. Codes 60, 32, 33 and 34 have their own builders, and anything else
         * uses the switch layout. For example, with switchState encoded as 01 and device "0A", the
         * switch frame is "01" + "31" + "01" + "01" + "0A" followed by the checksum.
         */
        public String getCmdValue() {
            if (TextUtils.equals(func, FUNC_ALL)) {
                return getAllCmd();
            } else if (TextUtils.equals(func, FUNC_TEMP)) {
                return getTempCmd();
            } else if (TextUtils.equals(func, FUNC_MODE)) {
                return getModeCmd();
            } else if (TextUtils.equals(func, FUNC_WIND_SPEED)) {
                return getSpeedCmd();
            } else {
                String cmd = "01" + func + DataTypeUtil.decimalToHex(switchState, 2) + "01" + deviceAddr;
                String check = getCheckData(cmd);
                return cmd + check;
            }
        }

        /**
         * 组合指令：开关、温度、模式、风速依次各占一个字节
         */
        private String getAllCmd() {
            // The single-setting layouts carry one value byte, while this one carries four, so it
            // is three bytes longer than any of them.
            String cmd = "01" + func + DataTypeUtil.decimalToHex(switchState, 2)
                    + DataTypeUtil.decimalToHex(temp, 2)
                    + DataTypeUtil.decimalToHex(mode, 2)
                    + DataTypeUtil.decimalToHex(windSpeed, 2)
                    + "01" + deviceAddr;
            String check = getCheckData(cmd);
            return cmd + check;
        }

        private String getTempCmd() {
            // The temperature, mode and speed frames have the same shape as the switch frame and
            // differ only in the function code and in which field fills the value byte.
            String cmd = "01" + func + DataTypeUtil.decimalToHex(temp, 2) + "01" + deviceAddr;
            String check = getCheckData(cmd);
            return cmd + check;
        }

        private String getModeCmd() {
            String cmd = "01" + func + DataTypeUtil.decimalToHex(mode, 2) + "01" + deviceAddr;
            String check = getCheckData(cmd);
            return cmd + check;
        }

        private String getSpeedCmd() {
            String cmd = "01" + func + DataTypeUtil.decimalToHex(windSpeed, 2) + "01" + deviceAddr;
            String check = getCheckData(cmd);
            return cmd + check;
        }

        /**
         * 获取校验和 大于F9时 校验和为F9
         */
        private String getCheckData(String cmd) {
            // The sum covers everything before the checksum, including the leading 01. It is
            // parsed back to a number so the cap can be applied: a sum of FC (252) is sent as F9,
            // while F9 itself (249) passes through unchanged.
            String addCheck = DataTypeUtil.getAddCheck(cmd);
            long addValue = DataTypeUtil.hexToDecimal(addCheck);
            return addValue > 249 ? "F9" : addCheck;
        }
    }
}
