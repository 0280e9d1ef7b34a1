/*
 * Builds the write frame that sets a temperature and humidity sensor's alarm limits. The value
 * helper turns each of the four limit texts into one byte; the bytes are joined in argument order
 * and passed, with index 0FBE, to the shared cmd helper. That helper returns CmdFrame's frame
 * text.
 */
package com.example.penn.jz_core.command.device;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

/**
 * 温湿度传感器指令（索引 0FBE）：子索引 01 报警范围，温度上限、下限、湿度上限、下限各一字节（取整，负数取补码）。
 */
public class TempHumiSensorCommand {
    private static volatile TempHumiSensorCommand INSTANCE;

    public static TempHumiSensorCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (TempHumiSensorCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TempHumiSensorCommand();
                }
            }
        }
        return INSTANCE;
    }

    private TempHumiSensorCommand() {}

    public String getConfigTempHumRangeCmd(String gatewayAddr, String addr, String tempTop, String tempBottom, String humTop, String humBottom) {
        return cmd(gatewayAddr, addr, ODIndex._0FBE, "01", value(tempTop) + value(tempBottom) + value(humTop) + value(humBottom));
    }

    private static String value(String text) {
        // Rounds half up, so "25.5" gives 26 and "-10.5" gives -10, which is then masked to 246. A
        // null or non-numeric text throws before any frame is built.
        return hex(Math.round(Float.parseFloat(text)));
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
