/*
 * Builds the write frame that turns one temperature control panel node on or off through its
 * gateway. The single public method picks the data byte and hands it to the shared cmd helper.
 * That helper wraps it in a sub-command with index 0FAC and returns CmdFrame's frame text.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 温控面板指令（索引 0FAC）：子索引 01 开关（01 开、02 关）。
 */
public class TempControlPanelCommand {
    private static volatile TempControlPanelCommand INSTANCE;

    public static TempControlPanelCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (TempControlPanelCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TempControlPanelCommand();
                }
            }
        }
        return INSTANCE;
    }

    private TempControlPanelCommand() {}

    public String getTempControlSwitchCmd(String gatewayAddr, String addr, boolean isOpen) {
        // Taking a boolean means only the two defined states can be sent.
        return cmd(gatewayAddr, addr, ODIndex._0FAC, "01", hex(isOpen ? 1 : 2));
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
