/*
 * Builds the write frame that sets one way of a switch panel node on or off, using the panel's own
 * odIndex as the frame index. Both public methods go through getSwitchCmd and the shared cmd
 * helper.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 开关面板指令：索引为设备的 odIndex（0FAA、0FAB），子索引 01，数据为路号与状态（1 开、2 关）。
 */
public class SwitchPanelCommand {
    private static volatile SwitchPanelCommand INSTANCE;

    public static SwitchPanelCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (SwitchPanelCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SwitchPanelCommand();
                }
            }
        }
        return INSTANCE;
    }

    private SwitchPanelCommand() {}

    public String getSwitchCmd(String odIndex, String gatewayAddr, String addr, int way, int switchState) {
        // The index comes from the text, so "0FAB" gives _0FAB. Text with no matching constant,
        // including lowercase text, makes valueOf throw IllegalArgumentException. The data is the
        // way byte followed by the state byte.
        return cmd(gatewayAddr, addr, ODIndex.valueOf("_" + odIndex), "01", hex(way) + hex(switchState));
    }

    /**
     * 0FAB 面板，帧格式同 getSwitchCmd
     */
    public String getSwitchCmd0FAB(String odIndex, String gatewayAddr, String addr, int way, int switchState) {
        // Does not force index 0FAB; the index still comes from odIndex.
        return getSwitchCmd(odIndex, gatewayAddr, addr, way, switchState);
    }

    private static String hex(int value) {
        return DataTypeUtil.decimalToHex(value & 0xFF);
    }

    private String cmd(String gatewayAddr, String addr, ODIndex index, String subIndex, String data) {
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(data);
        CmdFrame.Command command = new CmdFrame.Command(CmdID.WRITE, DstAddrFmt.NODE, gatewayAddr, addr, index, subIndex, subCommand);
        return new CmdFrame(command).getFrameValue();
    }
}
