/*
 * Builds the write frame that opens, closes or stops one curtain node through its gateway. It uses
 * the curtain-specific command and frame classes of CmdFrame.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 窗帘指令（CmdFrame.CurtainsCommand，索引 4010）：子索引 01，数据为动作（1 开、2 关、4 停）、开度、时间。
 */
public class CurtainCommand {
    private static volatile CurtainCommand INSTANCE;

    public static CurtainCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (CurtainCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CurtainCommand();
                }
            }
        }
        return INSTANCE;
    }

    private CurtainCommand() {}

    /**
     * progress 为十进制文本（开度百分比或 "02"、"04"），以一字节发送；time 原样附加
     */
    public String getOpenOrCloseCurtainCmd(String gatewayAddr, String addr, int type, String progress, String time) {
        // type and the parsed progress are each masked to one byte, so progress "50" gives 50 and
        // "300" gives 44. A progress that is not an integer throws NumberFormatException before
        // any frame is built. The leading sub-command field is left empty.
        CmdFrame.CurtainsSubCommand subCommand = new CmdFrame.CurtainsSubCommand("", DataTypeUtil.decimalToHex(type & 0xFF),
                DataTypeUtil.decimalToHex(Integer.parseInt(progress) & 0xFF), time);
        CmdFrame.CurtainsCommand command = new CmdFrame.CurtainsCommand(CmdID.WRITE, DstAddrFmt.NODE, gatewayAddr, addr, "01", subCommand);
        return new CmdFrame(command).getCurtainsFrameValue();
    }
}
