/*
 * Builds write frames for a clothes-hanger node. Each public method turns its integer arguments
 * into byte values and passes the data, with index 0FAA and a sub-index, to the shared cmd helper.
 * cmd wraps the data in a sub-command, addresses it to one node through the gateway, and returns
 * CmdFrame's frame text. The instance holds no state.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 晾衣架指令（索引 0FAA）：子索引 01 照明（1 开、2 关），02 升降，03 模式（模式、开关、时长），04 关闭模式。
 */
public class ClothesHangerCommand {
    private static volatile ClothesHangerCommand INSTANCE;

    public static ClothesHangerCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (ClothesHangerCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ClothesHangerCommand();
                }
            }
        }
        return INSTANCE;
    }

    private ClothesHangerCommand() {}

    public String getClothesHangerLightCmd(String gatewayAddr, String addr, int switchState) {
        return cmd(gatewayAddr, addr, ODIndex._0FAA, "01", hex(switchState));
    }

    public String getClothesHangerHeightCmd(String gatewayAddr, String addr, int control) {
        return cmd(gatewayAddr, addr, ODIndex._0FAA, "02", hex(control));
    }

    /**
     * Data is three bytes in this order: mode, switch state, time. Values above 255 wrap, so a
     * time of 300 is sent as 44.
     */
    public String getClothesHangerModeCmd(String gatewayAddr, String addr, int mode, int switchState, int time) {
        return cmd(gatewayAddr, addr, ODIndex._0FAA, "03", hex(mode) + hex(switchState) + hex(time));
    }

    public String getClothesHangerCloseModeCmd(String gatewayAddr, String addr, int mode) {
        return cmd(gatewayAddr, addr, ODIndex._0FAA, "04", hex(mode));
    }

    /**
     * Masking keeps one byte, so -1 becomes 255 and 256 becomes 0.
     */
    private static String hex(int value) {
        return DataTypeUtil.decimalToHex(value & 0xFF);
    }

    private String cmd(String gatewayAddr, String addr, ODIndex index, String subIndex, String data) {
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(data);
        CmdFrame.Command command = new CmdFrame.Command(CmdID.WRITE, DstAddrFmt.NODE, gatewayAddr, addr, index, subIndex, subCommand);
        return new CmdFrame(command).getFrameValue();
    }
}
