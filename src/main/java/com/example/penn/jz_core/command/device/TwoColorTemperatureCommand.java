/*
 * Builds write frames for a two-colour-temperature lamp node. Each method fills a positional
 * sub-command of its own CmdFrame type, leaving unused fields as empty strings, then asks CmdFrame
 * for that type's frame text. All of them use index 0FAA and address one node through its gateway.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 双色温灯指令（索引 0FAA）：子索引 01 开关（状态 1 开、2 关）带档位或亮度、色温，04 模式。
 */
public class TwoColorTemperatureCommand {
    private static volatile TwoColorTemperatureCommand INSTANCE;

    public static TwoColorTemperatureCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (TwoColorTemperatureCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TwoColorTemperatureCommand();
                }
            }
        }
        return INSTANCE;
    }

    private TwoColorTemperatureCommand() {}

    public String getSwitchTemperGearCmd(String gatewayAddr, String addr, boolean isOpen, int gear) {
        // Fills only the switch and gear fields, so on with gear 3 gives the values 1 and 3.
        CmdFrame.GearSubCommand subCommand = new CmdFrame.GearSubCommand("", hex(isOpen ? 1 : 2), hex(gear), "", "", "", "");
        CmdFrame.GearCommand command = new CmdFrame.GearCommand(CmdID.WRITE, DstAddrFmt.NODE, gatewayAddr, addr, ODIndex._0FAA, "01", subCommand);
        return new CmdFrame(command).getGearFrameValue();
    }

    public String getSwitchTemperOrCmd(String gatewayAddr, String addr, boolean isOpen, int gear, int brightness, int colorTemperature) {
        // Adds brightness and colour temperature in the sixth and seventh fields, while the fourth
        // and fifth stay empty. Each is one byte, so 300 wraps to 44.
        CmdFrame.NewSubCommand subCommand = new CmdFrame.NewSubCommand("", hex(isOpen ? 1 : 2), hex(gear), "", "", hex(brightness), hex(colorTemperature));
        CmdFrame.NewCommand command = new CmdFrame.NewCommand(CmdID.WRITE, DstAddrFmt.NODE, gatewayAddr, addr, ODIndex._0FAA, "01", subCommand);
        return new CmdFrame(command).getnewFrameValue();
    }

    /**
     * 模式：开（01）、模式号、时长
     */
    public String getSwitchModel(String gatewayAddr, String addr, int mode, int duration) {
        // Duration sits in the fifth field and the fourth stays empty.
        CmdFrame.PatternSubCommand subCommand = new CmdFrame.PatternSubCommand("", "01", hex(mode), "", hex(duration), "", "");
        CmdFrame.PatternCommand command = new CmdFrame.PatternCommand(CmdID.WRITE, DstAddrFmt.NODE, gatewayAddr, addr, ODIndex._0FAA, "04", subCommand);
        return new CmdFrame(command).getPatternFrameValue();
    }

    private static String hex(int value) {
        return DataTypeUtil.decimalToHex(value & 0xFF);
    }
}
