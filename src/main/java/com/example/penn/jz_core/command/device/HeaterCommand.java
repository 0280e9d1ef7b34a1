/*
 * Builds hex command strings for a floor-heating controller behind a gateway node. Each public
 * method hands a function payload to SubHeaterCmd, which puts 07 before it and the current local
 * date and time after it, then adds a length byte, an additive checksum and the 2A/23 delimiters.
 * The outer method wraps the result in a transparent CmdFrame addressed to addr. The clock is read
 * inside getCmdValue, so two calls with the same arguments can produce different frames.
 */
package com.example.penn.jz_core.command.device;

import android.util.Log;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.util.DataTypeUtil;

import java.util.Calendar;

/**
 * 地暖指令
 */
public class HeaterCommand {
    /**
     * Lazily created singleton under double-checked locking; the volatile field makes the
     * constructed object visible across threads.
     */
    private static volatile HeaterCommand INSTANCE;

    public static HeaterCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (HeaterCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HeaterCommand();
                }
            }
        }
        return INSTANCE;
    }

    private HeaterCommand() {}

    /**
     * 获取开关状态的指令
     */
    public String getSwitchCmd(String gatewayAddr, String addr, boolean isOpen) {
        // The switch payload is a single byte with no value: 51 turns the heater on and 50 turns
        // it off.
        SubHeaterCmd cmd = new SubHeaterCmd(isOpen ? "51" : "50");
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取地暖温度的指令
     */
    public String getHeaterTempCmd(String gatewayAddr, String addr, int tempValue) {
        String temp = DataTypeUtil.decimalToHex(tempValue);
        // The temperature payload is 57 followed by the hex form of tempValue.
        SubHeaterCmd cmd = new SubHeaterCmd("57" + temp);
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取地暖手动模式的指令
     */
    public String getHeaterManualModeCmd(String gatewayAddr, String addr) {
        // The manual-mode payload is constant: 58 01 followed by two 00 bytes in the fields that
        // the timed mode uses for hour and minute.
        SubHeaterCmd cmd = new SubHeaterCmd("58010000");
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取地暖定时模式的指令
     */
    public String getHeaterTimedModeCmd(String gatewayAddr, String addr, int hour, int minute) {
        // Timed mode reuses 58 with 03 in place of 01, followed by hour and then minute, each
        // converted by decimalToHex.
        SubHeaterCmd cmd = new SubHeaterCmd("5803" + DataTypeUtil.decimalToHex(hour) + DataTypeUtil.decimalToHex(minute));
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 获取地暖设备状态的指令
     */
    public String getDeviceStatusCmd(String gatewayAddr, String addr) {
        // The status query 5a00 carries the same timestamp as every other heater frame.
        SubHeaterCmd cmd = new SubHeaterCmd("5a00");
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 地暖数据帧的子指令
     */
    public static class SubHeaterCmd {
        public static final String CMD_HEAD = "2A";
        public static final String CMD_FOOT = "23";
        private final String cmd;

        public SubHeaterCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getCmdValue() {
            // The order is 07, then the payload, then the timestamp; for example, switching on
            // gives "07" + "51" + timestamp.
            String cmd = "07" + this.cmd + getTimeHex();
            // The length counts only the bytes of cmd (07, payload and timestamp), not itself, the
            // head, the checksum or the foot. Integer division means an odd character count would
            // be rounded down.
            String cmdLength = DataTypeUtil.decimalToHex(cmd.length() / 2);
            String frame = cmdLength + cmd;
            // The checksum is taken over cmd only, so the length byte is excluded, and unlike the
            // other devices' checksums it is not capped.
            String addCheck = DataTypeUtil.getAddCheck(cmd);
            return CMD_HEAD + frame + addCheck + CMD_FOOT;
        }

        private String getTimeHex() {
            // Calendar.getInstance gives the current time in the default time zone.
            Calendar instance = Calendar.getInstance();
            int year = instance.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
            int month = instance.get(Calendar.MONTH) + 1;
            int dayOfWeek = instance.get(Calendar.DAY_OF_WEEK) - 1;//系统 DAY_OF_WEEK 以周日为1，转换为周一为1、周日为7
            if (dayOfWeek == 0) dayOfWeek = 7;
            int day = instance.get(Calendar.DAY_OF_MONTH);
            int hour = instance.get(Calendar.HOUR_OF_DAY);
            int minute = instance.get(Calendar.MINUTE);
            int second = instance.get(Calendar.SECOND);
            StringBuilder builder = new StringBuilder();
            // The year is sent as years past 2000, so 2024 becomes 24 before hex conversion. Month
            // and weekday go through Integer.toHexString, which gives one lowercase digit each, so
            // together they fill one byte; October on a Wednesday gives "a3".
            builder.append(DataTypeUtil.decimalToHex(year - 2000))
                    .append(Integer.toHexString(month))
                    .append(Integer.toHexString(dayOfWeek))
                    .append(DataTypeUtil.decimalToHex(day))
                    .append(DataTypeUtil.decimalToHex(hour))
                    .append(DataTypeUtil.decimalToHex(minute))
                    .append(DataTypeUtil.decimalToHex(second));
            // The assembled timestamp is logged at debug level each time a heater frame is built.
            Log.d("--Heater--", "时间戳：" + builder.toString());
            return builder.toString();
        }

    }
}
