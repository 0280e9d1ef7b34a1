/*
 * Builds write frames that configure a scene panel node: binding a button to a scene, and setting
 * which ways a multi-way panel uses for gestures. Each method assembles its data bytes and passes
 * them, with index 0FAA, to the shared cmd helper. That helper addresses one node through its
 * gateway and returns CmdFrame's frame text.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 场景面板指令（索引 0FAA）：子索引 02 按键绑定场景（路号、两字节场景号、可选 GB2312 名称），03 多路面板手势（各路号）。
 */
public class ScenePanelCommand {
    private static volatile ScenePanelCommand INSTANCE;

    public static ScenePanelCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (ScenePanelCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ScenePanelCommand();
                }
            }
        }
        return INSTANCE;
    }

    private ScenePanelCommand() {}

    public String getConfigScenePanelButtonCmd(String gatewayAddr, String addr, int wayNumber, int sceneCode) {
        // The way number is one byte and the scene code is two, masked to 16 bits. For example,
        // scene 258 is 0x0102 and -1 becomes 0xFFFF.
        return cmd(gatewayAddr, addr, ODIndex._0FAA, "02", hex(wayNumber) + DataTypeUtil.decimalToHex(sceneCode & 0xFFFF, 4));
    }

    public String getConfigScenePanelButtonCmd(String gatewayAddr, String addr, int wayNumber, int sceneCode, String sceneName) {
        String name = "";
        try {
            // If GB2312 encoding fails, the name stays empty and the frame is sent without it, the
            // same as with the four-argument overload.
            name = sceneName == null ? "" : DataTypeUtil.chineseToGb2312(sceneName);
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        return cmd(gatewayAddr, addr, ODIndex._0FAA, "02", hex(wayNumber) + DataTypeUtil.decimalToHex(sceneCode & 0xFFFF, 4) + name);
    }

    public String getMultiPanelConfigGestureCmd(String gatewayAddr, String addr, int[] ways) {
        StringBuilder data = new StringBuilder();
        // Writes one byte per way, in array order. An empty array gives empty data.
        for (int way : ways) {
            data.append(hex(way));
        }
        return cmd(gatewayAddr, addr, ODIndex._0FAA, "03", data.toString());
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
