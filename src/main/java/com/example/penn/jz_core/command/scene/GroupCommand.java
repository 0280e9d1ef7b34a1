/*
 * Builds write frames addressed to a group code instead of a node, for lamp groups and curtain
 * groups. Each method fills a positional sub-command of its own CmdFrame group type, leaving
 * unused fields empty. It sets the literal destination format 02 and returns that type's frame
 * text from CmdFrame. Every integer becomes one byte through hex.
 */
package com.example.penn.jz_core.command.scene;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 群组指令：发给组号，灯组索引 0FAA（子索引 01 开关、04 模式），窗帘组索引 4010（子索引 01）。
 */
public class GroupCommand {
    private static volatile GroupCommand INSTANCE;

    public static GroupCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (GroupCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GroupCommand();
                }
            }
        }
        return INSTANCE;
    }

    private GroupCommand() {}

    public String getSwitchGroupCmd(String gatewayAddr, String groupCode, boolean isOpen, int gear) {
        // Switch state and gear fill the second and third fields, so off with gear 2 gives the
        // values 2 and 2.
        CmdFrame.GroupsingleSubCommand subCommand = new CmdFrame.GroupsingleSubCommand("", hex(isOpen ? 1 : 2), hex(gear), "", "", "", "");
        CmdFrame.GroupCommand command = new CmdFrame.GroupCommand(CmdID.WRITE, "02", gatewayAddr, groupCode, ODIndex._0FAA, "01", subCommand);
        return new CmdFrame(command).getGroupFrameValue();
    }

    public String getSwitchGroupOrCmd(String gatewayAddr, String groupCode, boolean isOpen, int gear, int brightness, int colorTemperature) {
        // Uses the same layout as the single-lamp colour-temperature command, with brightness and
        // colour temperature in the sixth and seventh fields.
        CmdFrame.GroupsingleAllSubCommand subCommand = new CmdFrame.GroupsingleAllSubCommand("", hex(isOpen ? 1 : 2), hex(gear), "", "", hex(brightness), hex(colorTemperature));
        CmdFrame.GroupAllCommand command = new CmdFrame.GroupAllCommand(CmdID.WRITE, "02", gatewayAddr, groupCode, ODIndex._0FAA, "01", subCommand);
        return new CmdFrame(command).getGroupAllFrameValue();
    }

    public String getSwitchModel(String gatewayAddr, String groupCode, int mode, int duration) {
        // The mode frame fixes the switch field at 01 and puts duration in the fifth field.
        CmdFrame.GroupPatternSubCommand subCommand = new CmdFrame.GroupPatternSubCommand("", "01", hex(mode), "", hex(duration), "", "");
        CmdFrame.GroupPatternCommand command = new CmdFrame.GroupPatternCommand(CmdID.WRITE, "02", gatewayAddr, groupCode, ODIndex._0FAA, "04", subCommand);
        return new CmdFrame(command).getGroupPatternFrameValue();
    }

    /**
     * type：1 开、2 关、4 停；progress 为十进制文本，以一字节发送
     */
    public String getCurtainsCmd(String gatewayAddr, String groupCode, int type, String progress) {
        // Progress "80" is sent as 80 and "300" wraps to 44. Text that is not an integer throws
        // NumberFormatException.
        CmdFrame.GroupCurtainsSubCommand subCommand = new CmdFrame.GroupCurtainsSubCommand("", hex(type), hex(Integer.parseInt(progress)), "");
        CmdFrame.GroupCurtainsCommand command = new CmdFrame.GroupCurtainsCommand(CmdID.WRITE, "02", gatewayAddr, groupCode, ODIndex._4010, "01", subCommand);
        return new CmdFrame(command).getGroupCurtainsFrameValue();
    }

    private static String hex(int value) {
        return DataTypeUtil.decimalToHex(value & 0xFF);
    }
}
