/*
 * Builds hex command strings for an air conditioner reached through a gateway. Each public method
 * encodes one setting as a sub-command ID plus a value, which SubAcCmd extends with a tail and a
 * checksum. The result is wrapped in a CmdFrame.Command with CmdID.TRANSPARENT and node addressing
 * for addr, and the method returns CmdFrame.getFrameValue(). The outer class keeps no per-call
 * state, so callers can invoke the shared singleton's methods in any order.
 */
package com.example.penn.jz_core.command.device;

import android.text.TextUtils;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 空调指令
 */
public class AcCommand {
    /**
     * volatile works with the double-checked locking in getInstance: a thread that reads a
     * non-null reference also sees the fully constructed object.
     */
    private static volatile AcCommand INSTANCE;

    public static AcCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (AcCommand.class) {
                // This second check, made inside the lock, stops two threads that both passed the
                // first check from each creating an instance.
                if (INSTANCE == null) {
                    INSTANCE = new AcCommand();
                }
            }
        }
        return INSTANCE;
    }

    private AcCommand() {}

    /**
     * 获取空调类型的指令
     */
    public String getConfigAcModelCmd(String gatewayAddr, String addr, int modelValue) {
        // The model is the only value here that passes width 4 to decimalToHex; the other setters
        // use the one-argument form.
        String model = DataTypeUtil.decimalToHex(modelValue, 4);
        SubAcCmd cmd = new SubAcCmd("02", model);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取空调开关的指令
     */
    public String getAcSwitchCmd(String gatewayAddr, String addr, boolean isOpen) {
        // The switch value is a fixed byte, FF to turn on and 00 to turn off, so no number
        // conversion is needed.
        SubAcCmd cmd = new SubAcCmd("04", isOpen ? "FF" : "00");
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * These are the int values callers pass as modeValue to getACModeCmd, which hex-encodes them
     * unchanged.
     */
    public static final int MODE_AUTO = 0;
    public static final int MODE_CODE = 1;
    public static final int MODE_DEHUMIDIFICATION = 2;
    public static final int MODE_WIND = 3;
    public static final int MODE_HOT = 4;

    /**
     * 获取空调模式的指令
     */
    public String getACModeCmd(String gatewayAddr, String addr, int modeValue) {
        String mode = DataTypeUtil.decimalToHex(modeValue);
        SubAcCmd cmd = new SubAcCmd("05", mode);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取空调温度的指令
     */
    public String getACTempCmd(String gatewayAddr, String addr, int tempValue) {
        String temp = DataTypeUtil.decimalToHex(tempValue);
        SubAcCmd cmd = new SubAcCmd("06", temp);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取空调风速的指令
     */
    public String getACWindSpeedCmd(String gatewayAddr, String addr, int windSpeedValue) {
        String windSpeed = DataTypeUtil.decimalToHex(windSpeedValue);
        SubAcCmd cmd = new SubAcCmd("07", windSpeed);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 空调数据帧的子指令
     */
    public static class SubAcCmd {
        private final String cmdId;
        private final String cmd;

        public SubAcCmd(String cmdId, String cmd) {
            this.cmdId = cmdId;
            this.cmd = cmd;
        }

        public String getCmdValue() {
            // Only sub-command ID 02, used by the model setting, ends with a single 08; every
            // other ID gets 0808. For example, getAcSwitchCmd with isOpen true builds "04" + "FF"
            // + "0808" = "04FF0808" before the checksum is added.
            String tail = TextUtils.equals("02", cmdId) ? "08" : "0808";
            String frame = cmdId + cmd + tail;
            // The checksum covers the ID, the value and the tail together, and it is appended as
            // the last part of the sub-command.
            String addCheck = DataTypeUtil.getAddCheckByXOR(frame);
            return frame + addCheck;
        }

    }
}
