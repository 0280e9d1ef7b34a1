/*
 * Builds hex command strings for a background-music device behind a gateway node. Queries and
 * controls are chosen by DeviceQuery and DeviceControl codes or by fixed data IDs. SubMusicCmd
 * places a room number, a byte count, the data ID and its data between FA and FE, adds a capped
 * additive checksum, and each public method wraps that in a transparent CmdFrame for addr. Only
 * getQueryVoiceCmd changes shared state: for voice-name queries it records the requested page in
 * the MusicBackgroundAnalysis singleton and clears that record when page 0 is requested, so paging
 * should start at 0.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.analysis.device.MusicBackgroundAnalysis;
import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 背景音乐指令
 */
public class MusicBackgroundCommand {
    /**
     * Lazily created singleton under double-checked locking; the volatile field makes the
     * constructed object visible across threads.
     */
    private static volatile MusicBackgroundCommand INSTANCE;

    public static MusicBackgroundCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (MusicBackgroundCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MusicBackgroundCommand();
                }
            }
        }
        return INSTANCE;
    }

    private MusicBackgroundCommand() {}

    public String getQueryVoiceCmd (String gatewayAddr, String addr, String roomNumber, DeviceQuery voiceName, int page) {
        // Only VOICE_NAME queries are tracked; any other DeviceQuery skips the bookkeeping but
        // still sends page as data.
        if (voiceName == DeviceQuery.VOICE_NAME) {
            // Page 0 starts a new listing, so previously recorded pages are cleared before it is
            // added. Requesting later pages without a prior page 0 adds them to whatever record
            // remains.
            if (page == 0) {
                MusicBackgroundAnalysis.getInstance().clearVoiceNameQuery();
            }
            MusicBackgroundAnalysis.getInstance().addVoiceNameQuery(page);
        }
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, voiceName.getValue(), DataTypeUtil.decimalToHex(page));
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    public String getQueryMusicCmd(String gatewayAddr, String addr, String roomNumber, DeviceQuery musicName, int id) {
        // The data is 01 followed by id in the four-digit hex field requested from decimalToHex,
        // three bytes in all.
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, musicName.getValue(), "01" + DataTypeUtil.decimalToHex(id, 4));
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    public String getQueryCmd(String gatewayAddr, String addr, String roomNumber, DeviceQuery cmdId) {
        // Queries carry no data, so the length byte counts only the data ID, giving 01.
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, cmdId.getValue());
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    public String getControlCmd(String gatewayAddr, String addr, String roomNumber, DeviceControl controlId) {
        // Every DeviceControl action shares data ID 10, and the enum's code is the single data
        // byte.
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, "10", controlId.getValue());
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    public String getControlVolumeCmd(String gatewayAddr, String addr, String roomNumber, int volume) {
        // Volume uses data ID 11; play mode (86) and sound effect (87) follow the same one-value
        // layout.
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, "11", DataTypeUtil.decimalToHex(volume));
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    public String getControlPlayModeCmd(String gatewayAddr, String addr, String roomNumber, int value) {
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, "86", DataTypeUtil.decimalToHex(value));
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    public String getControlSoundEffectCmd(String gatewayAddr, String addr, String roomNumber, int value) {
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, "87", DataTypeUtil.decimalToHex(value));
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    public String getControlTargetMusicCmd(String gatewayAddr, String addr, String roomNumber, int id) {
        // Playing a chosen track uses the same 01 plus four-digit id layout as getQueryMusicCmd,
        // under data ID 89.
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, "89", "01" + DataTypeUtil.decimalToHex(id, 4));
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    public String getControlTargetVoiceCmd(String gatewayAddr, String addr, String roomNumber, int index) {
        // Data ID 62 selects a voice entry by its index.
        SubMusicCmd cmd = new SubMusicCmd(roomNumber, "62", DataTypeUtil.decimalToHex(index));
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(cmd.getCmdValue());
        CmdFrame.Command command = new CmdFrame.Command(CmdID.TRANSPARENT, DstAddrFmt.NODE, gatewayAddr, addr, subCommand);
        CmdFrame frame = new CmdFrame(command);
        return frame.getFrameValue();
    }

    /**
     * 背景音乐数据帧的子指令
     */
    public static class SubMusicCmd {
        public static final String CMD_HEAD = "FA";
        public static final String CMD_FOOT = "FE";
        private final String roomNumber;
        private final String dataId;
        private final String data;

        /**
         * With the room number left empty, the frame begins directly with the length byte.
         */
        public SubMusicCmd(String dataId) {
            this.roomNumber = "";
            this.dataId = dataId;
            this.data = "";
        }

        public SubMusicCmd(String roomNumber, String dataId) {
            this.roomNumber = roomNumber;
            this.dataId = dataId;
            this.data = "";
        }

        public SubMusicCmd(String roomNumber, String dataId, String data) {
            this.roomNumber = roomNumber;
            this.dataId = dataId;
            this.data = data;
        }

        public String getCmdValue() {
            String cmd = dataId + data;
            // For example, data ID "11" with data "14" gives cmd "1114", which is 4 characters, so
            // the length is 2, sent as 02.
            String dataLength = DataTypeUtil.decimalToHex(cmd.length() / 2);    //dataId 与 data 的字节数
            // The room number comes before the length byte and is not counted in it, but it is
            // covered by the checksum.
            String frame = roomNumber + dataLength + cmd;
            String check = getCheckData(frame); //校验和（除帧首尾之外所有数据的和仅保留低字节）
            return CMD_HEAD + frame + check + CMD_FOOT;
        }

        /**
         * 获取校验和 大于F9时 校验和为F9
         */
        private String getCheckData(String cmd) {
            // Because the result is capped at F9, the checksum can never equal the FA head or the
            // FE foot; a sum of FB, for instance, is sent as F9.
            String addCheck = DataTypeUtil.getAddCheck(cmd);
            long addValue = DataTypeUtil.hexToDecimal(addCheck);
            return addValue > 249 ? "F9" : addCheck;
        }

    }

    /**
     * Each value is a data ID sent as-is with no data; VOICE_NAME also triggers page tracking in
     * getQueryVoiceCmd.
     */
    public enum DeviceQuery {
        DEVICE_INFO("01"), DEVICE_STATE("0C"), DEVICE_SWITCH("13"), DEVICE_VOLUME("15"), DEVICE_MUTE("17"),
        VOICE_NUM("60"), VOICE_NAME("6E"),
        MUSIC_STATE("80"), MUSIC_NAME("82"), MUSIC_PLAYING("84"), MUSIC_NUM("8B");

        private final String value;

        DeviceQuery(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each value is the single data byte sent under data ID 10 by getControlCmd.
     */
    public enum DeviceControl {
        OPEN("00"), CLOSE("01"), PLAY("02"), PAUSE("03"), PLAY_PAUSE("04"),
        VOLUME_DOWN("06"), VOLUME_UP("07"), MUTE_CLOSE("08"), MUTE_OPEN("09"),
        MUTE_SWITCH("0A"), PREVIOUS_MUSIC("0B"), NEXT_MUSIC("0C");

        private final String value;

        DeviceControl(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
