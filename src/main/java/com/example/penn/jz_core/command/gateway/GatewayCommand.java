/*
 * Builds frames addressed to the gateway itself, plus JSON instruction text. Frame methods choose
 * read or write, the index, the sub-index and the data bytes, then pass them to cmd. cmd uses the
 * gateway address format, so no node address is added. getCmd is separate: it turns a parameter
 * map into JSON with a cmd_code key. getSingleInstance and getInstance return the same lazily
 * created object.
 */
package com.example.penn.jz_core.command.gateway;

import com.example.penn.jz_core.base.CmdFrame;
import com.example.penn.jz_core.base.CmdID;
import com.example.penn.jz_core.base.DstAddrFmt;
import com.example.penn.jz_core.base.ODIndex;
import com.example.penn.jz_core.util.DataTypeUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网关指令。网关索引 1000，子索引：01 查询 zigbeeMac，02 复位，03 布防（01）/撤防（02），04 提示音；
 * 索引 13C4 为远程服务器配置：本地端口、服务端口各两字节，再跟服务器地址的 ASCII 码。
 */
public class GatewayCommand {
    /** 模拟按键（红外码）的指令代码，见 getCmd */
    public static final String Command_Device_Imitate_Key_Cmd_Code = "device_imitate_key";

    private static volatile GatewayCommand INSTANCE;

    public static GatewayCommand getInstance() {
        if (INSTANCE == null) {
            synchronized (GatewayCommand.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GatewayCommand();
                }
            }
        }
        return INSTANCE;
    }

    public static GatewayCommand getSingleInstance() {
        return getInstance();
    }

    private GatewayCommand() {}

    /**
     * 局域网查询网关 zigbeeMac；此时还不知道网关地址，源地址为空
     */
    public String getGatewayMacCmd() {
        return cmd(CmdID.READ, "", ODIndex._1000, "01", "");
    }

    public String getGatewayResetCmd(String gatewayAddr) {
        return cmd(CmdID.WRITE, gatewayAddr, ODIndex._1000, "02", "");
    }

    public String getGatewayProtectionCmd(boolean isProtect, String gatewayAddr) {
        return cmd(CmdID.WRITE, gatewayAddr, ODIndex._1000, "03", isProtect ? "01" : "02");
    }

    public String getConfigGatewaySoundCmd(String gatewayAddr, int sound) {
        // The sound value is masked to one byte, so 260 is sent as 4.
        return cmd(CmdID.WRITE, gatewayAddr, ODIndex._1000, "04", DataTypeUtil.decimalToHex(sound & 0xFF));
    }

    public String getGatewayIpAndPortCmd(String gatewayAddr) {
        return cmd(CmdID.READ, gatewayAddr, ODIndex._13C4, "00", "");
    }

    public String getConfigGatewayIpAndPortCmd(String gatewayAddr, int localPort, int servicePort, String serviceIp) {
        // Characters outside ASCII are replaced by '?' when encoded, and a null address throws
        // NullPointerException.
        byte[] ip = serviceIp.getBytes(StandardCharsets.US_ASCII);
        // Each port is masked to 16 bits and written as four hex digits, so 8080 is 0x1F90 and
        // 70000 wraps to 4464. The address follows as one byte per ASCII character, so "1.2" gives
        // 31 2E 32.
        String data = DataTypeUtil.decimalToHex(localPort & 0xFFFF, 4) + DataTypeUtil.decimalToHex(servicePort & 0xFFFF, 4)
                + DataTypeUtil.bytes2HexString(ip, ip.length);
        return cmd(CmdID.WRITE, gatewayAddr, ODIndex._13C4, "00", data);
    }

    /**
     * JSON 指令：{"cmd_code": code, 参数...}
     */
    public String getCmd(String code, Map<String, Object> params) {
        JSONObject object = new JSONObject(params);
        try {
            // cmd_code is put after the map is copied, so a cmd_code entry in params is replaced
            // by code.
            object.put("cmd_code", code);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }

    private String cmd(CmdID cmdID, String gatewayAddr, ODIndex index, String subIndex, String data) {
        CmdFrame.SubCommand subCommand = new CmdFrame.SubCommand(data);
        CmdFrame.Command command = new CmdFrame.Command(cmdID, DstAddrFmt.GATEWAY, gatewayAddr, index, subIndex, subCommand);
        return new CmdFrame(command).getFrameValue();
    }
}
