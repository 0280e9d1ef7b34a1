/*
 * Builds write frames for colour lamps, addressed either to one node or to a group. The per-node
 * methods hand their data to deviceCmd and the group methods hand theirs to groupCmd. Both use
 * index 0FAA with a sub-index chosen by the method, and each integer argument becomes one byte
 * through hex. A per-node method and a group method with the same sub-index produce the same data
 * bytes and differ only in addressing and frame type. No state is kept.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 彩灯指令。子索引：01 关灯（渐变标志 1 立即、2 渐变，可带渐变时间），02 调光，03 调色，04 模式，05 呼吸灯。
 * 单灯发给 zigbeeMac，组指令发给组号（CmdFrame.GroupCommand）。
 */
public class LampCommand {
    private static volatile LampCommand INSTANCE;

    public static LampCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (LampCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LampCommand();
                }
            }
        }
        return INSTANCE;
    }

    private LampCommand() {}

    public String getSwitchColorCmd(String gatewayAddr, String addr, int fade) {
        return deviceCmd(gatewayAddr, addr, "01", hex(fade));
    }

    /**
     * Uses the same sub-index as the plain switch command, with a second byte for the fade time
     * after the fade flag.
     */
    public String getSwitchCloseColorCmd(String gatewayAddr, String addr, int fade, int time) {
        return deviceCmd(gatewayAddr, addr, "01", hex(fade) + hex(time));
    }

    public String getDimmingCmd(String gatewayAddr, String addr, int fade, int brightness) {
        return deviceCmd(gatewayAddr, addr, "02", hex(fade) + hex(brightness));
    }

    /**
     * Sends five bytes in the order fade, red, green, blue, time. For example, fade 2, r 255, g
     * 128, b 0, time 10 gives the values 2, 255, 128, 0, 10.
     */
    public String getAdjustColorCmd(String gatewayAddr, String addr, int fade, int r, int g, int b, int time) {
        return deviceCmd(gatewayAddr, addr, "03", hex(fade) + hex(r) + hex(g) + hex(b) + hex(time));
    }

    public String getModeCmd(String gatewayAddr, String addr, int mode) {
        return deviceCmd(gatewayAddr, addr, "04", hex(mode));
    }

    public String getBreathLightCmd(String gatewayAddr, String addr, int r, int g, int b) {
        return deviceCmd(gatewayAddr, addr, "05", hex(r) + hex(g) + hex(b));
    }

    public String getSwitchColorGroupCmd(String gatewayAddr, String groupCode, int fade) {
        return groupCmd(gatewayAddr, groupCode, "01", hex(fade));
    }

    public String getSwitchCloseColorGroupCmd(String gatewayAddr, String groupCode, int fade, int time) {
        return groupCmd(gatewayAddr, groupCode, "01", hex(fade) + hex(time));
    }

    public String getDimmingGroupCmd(String gatewayAddr, String groupCode, int fade, int brightness) {
        return groupCmd(gatewayAddr, groupCode, "02", hex(fade) + hex(brightness));
    }

    public String getAdjustColorGroupCmd(String gatewayAddr, String groupCode, int fade, int r, int g, int b, int time) {
        return groupCmd(gatewayAddr, groupCode, "03", hex(fade) + hex(r) + hex(g) + hex(b) + hex(time));
    }

    public String getModeGroupCmd(String gatewayAddr, String groupCode, int mode) {
        return groupCmd(gatewayAddr, groupCode, "04", hex(mode));
    }

    public String getBreathLightGroupCmd(String gatewayAddr, String groupCode, int r, int g, int b) {
        return groupCmd(gatewayAddr, groupCode, "05", hex(r) + hex(g) + hex(b));
    }

    /**
     * Keeps the low eight bits, so 256 sends 0 and -1 sends 255.
     */
    private static String hex(int value) {
        return DataTypeUtil.decimalToHex(value & 0xFF);
    }

    private String deviceCmd(String gatewayAddr, String addr, String subIndex, String data) {
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(data);
        CmdFrame.Command command = new CmdFrame.Command(CmdID.WRITE, DstAddrFmt.NODE, gatewayAddr, addr, ODIndex._0FAA, subIndex, subCommand);
        return new CmdFrame(command).getFrameValue();
    }

    private String groupCmd(String gatewayAddr, String groupCode, String subIndex, String data) {
        // Only the second field of the group sub-command carries data; the other fields stay empty
        // strings.
        CmdFrame.GroupsingleSubCommand subCommand = new CmdFrame.GroupsingleSubCommand("", data, "", "", "", "", "");
        // Group frames use the literal "02" as the destination format rather than a DstAddrFmt
        // value. The group code takes the place of the node address.
        CmdFrame.GroupCommand command = new CmdFrame.GroupCommand(CmdID.WRITE, "02", gatewayAddr, groupCode, ODIndex._0FAA, subIndex, subCommand);
        return new CmdFrame(command).getGroupFrameValue();
    }
}
