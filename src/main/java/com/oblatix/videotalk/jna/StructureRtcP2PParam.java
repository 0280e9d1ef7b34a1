/*
 * Lays out for JNA a session parameter record: room and client numbers, custom id, password,
 * secret key, client type, a file path and extension text. Text sits in fixed-size inline byte
 * arrays, and getFieldOrder repeats the declaration order to set the native layout. ByReference
 * and ByValue pick pointer or by-value passing, and toJson writes every field as log-style text.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class StructureRtcP2PParam extends Structure {
    public int m_iRoomId;
    public int m_uClientId;
    public byte[] m_szCustomId = new byte[257];
    public byte[] m_szPassword = new byte[513];
    /**
     * The smallest text slot, 41 bytes inline, so a longer key cannot be held.
     */
    public byte[] m_szSecretKey = new byte[41];
    public byte m_iCltType;
    public byte[] m_szFilePath = new byte[513];
    public byte[] m_szExtensionParas = new byte[513];

    /**
     * The comma after the last name is legal in an array initializer and adds no element, so the
     * list holds eight names.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{
                "m_iRoomId",
                "m_uClientId",
                "m_szCustomId",
                "m_szPassword",
                "m_szSecretKey",
                "m_iCltType",
                "m_szFilePath",
                "m_szExtensionParas",
        });
    }

    public static class ByReference extends StructureRtcP2PParam implements Structure.ByReference { }
    public static class ByValue extends StructureRtcP2PParam implements Structure.ByValue { }

    /**
     * Numbers and m_iCltType are written bare and every text field is quoted after conversion, so
     * room 1001 gives "m_iRoomId": 1001 while the file path appears in quotes.
     */
    public String toJson() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\n");

        buffer.append("\"m_iRoomId\": ");
        buffer.append(m_iRoomId);
        buffer.append(",\n");

        buffer.append("\"m_uClientId\": ");
        buffer.append(m_uClientId);
        buffer.append(",\n");

        buffer.append("\"m_szCustomId\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szCustomId));
        buffer.append("\",\n");

        buffer.append("\"m_szPassword\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szPassword));
        buffer.append("\",\n");

        buffer.append("\"m_szSecretKey\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szSecretKey));
        buffer.append("\",\n");

        buffer.append("\"m_iCltType\": ");
        buffer.append(m_iCltType);
        buffer.append(",\n");

        buffer.append("\"m_szFilePath\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szFilePath));
        buffer.append("\",\n");

        buffer.append("\"m_szExtensionParas\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szExtensionParas));
        buffer.append("\",\n");

        buffer.append("}");
        return buffer.toString();
    }
}
