/*
 * Builds the single gateway-addressed write frame that runs a scene, using CmdFrame's plain
 * command and frame text.
 */
package com.example.penn.jz_core.command.scene;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 场景指令：网关索引 1000，子索引 05 执行场景，数据为两字节场景号。
 */
public class SceneCommand {
    private static volatile SceneCommand INSTANCE;

    public static SceneCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (SceneCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SceneCommand();
                }
            }
        }
        return INSTANCE;
    }

    private SceneCommand() {}

    public String getExecuteSceneCmd(String gatewayAddr, int sceneCode) {
        // The code is masked to 16 bits and written as four hex digits, so 258 is 0x0102 and -1
        // becomes 0xFFFF. Codes above 65535 wrap.
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(DataTypeUtil.decimalToHex(sceneCode & 0xFFFF, 4));
        CmdFrame.Command command = new CmdFrame.Command(CmdID.WRITE, DstAddrFmt.GATEWAY, gatewayAddr, ODIndex._1000, "05", subCommand);
        return new CmdFrame(command).getFrameValue();
    }
}
