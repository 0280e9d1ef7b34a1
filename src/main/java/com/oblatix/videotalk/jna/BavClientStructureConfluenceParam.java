/*
 * Describes for JNA a parameter block for a room session: app and room identity, credentials, STS
 * and VC endpoints, debug media paths, a public key, and extension and adaptation text. Text
 * travels in fixed-size byte arrays embedded inline in the record. getFieldOrder repeats the
 * declaration order to set the native layout, and the nested ByReference and ByValue subclasses
 * choose pointer or by-value passing. toJson turns most fields into log-style text.
 */
package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientStructureConfluenceParam extends Structure {

    /**
     * Array lengths are the native inline sizes, so copied-in text has to fit, and replacing an
     * array with one of a different length shifts every field after it.
     */
    public byte[] m_szAppId = new byte[257];
    public byte[] m_szUserRoomId = new byte[257];
    public int m_iRoomId;
    public int m_uClientId;
    public byte[] m_szCustomId = new byte[257];
    public byte[] m_szPassword = new byte[513];
    /**
     * A single byte, the same width as the ConstVideoMeeting.AuthType codes such as 22 and 23.
     */
    public byte m_iAuthType;
    public byte m_iCltType;
    /**
     * Ports are signed 16-bit here, so port 50000 stored in this field reads back in Java as
     * -15536.
     */
    public short m_iStsPort;
    public byte[] m_szStsAddr = new byte[65];
    public short m_iVcPort;
    public byte[] m_szVcAddr = new byte[65];
    public byte[] m_szAudioFilePath = new byte[513];
    public byte[] m_szVideoFilePath = new byte[513];
    public int m_audioType;
    public byte[] m_szPublicKey = new byte[129];
    public int m_iPublicKeyVersion;
    public byte[] m_szExtensionParas = new byte[513];
    public byte[] m_szAdaptParas = new byte[513];


    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{
                "m_szAppId",
                "m_szUserRoomId",
                "m_iRoomId",
                "m_uClientId",
                "m_szCustomId",
                "m_szPassword",
                "m_iAuthType",
                "m_iCltType",
                "m_iStsPort",
                "m_szStsAddr",
                "m_iVcPort",
                "m_szVcAddr",
                "m_szAudioFilePath",
                "m_szVideoFilePath",
                "m_audioType",
                "m_szPublicKey",
                "m_iPublicKeyVersion",
                "m_szExtensionParas",
                "m_szAdaptParas"
        });
    }

    /**
     * Used where the native call expects a pointer to this record.
     */
    public static class ByReference extends BavClientStructureConfluenceParam implements Structure.ByReference { }

    /**
     * Used where the native call expects the whole record copied by value.
     */
    public static class ByValue extends BavClientStructureConfluenceParam implements Structure.ByValue { }

    /**
     * Keys mostly repeat the field names, but m_szCustomId is written under m_szSelfId and
     * m_szPassword under m_szAuthToken, and m_szPublicKey and m_szAdaptParas are not written at
     * all. App id and user room id go out unquoted while the other text fields are quoted.
     * m_iVcPort is quoted but m_iStsPort is not, so port 8080 shows as "8080" in one and 8080 in
     * the other.
     */
    public String toJson() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\n");

        buffer.append("\"m_szAppId\": ");
        buffer.append(StringUtils.bytes2String(m_szAppId));
        buffer.append(",\n");

        buffer.append("\"m_szUserRoomId\": ");
        buffer.append(StringUtils.bytes2String(m_szUserRoomId));
        buffer.append(",\n");

        buffer.append("\"m_iRoomId\": ");
        buffer.append(m_iRoomId);
        buffer.append(",\n");

        buffer.append("\"m_uClientId\": ");
        buffer.append(m_uClientId);
        buffer.append(",\n");

        buffer.append("\"m_szSelfId\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szCustomId));
        buffer.append("\",\n");

        buffer.append("\"m_szAuthToken\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szPassword));
        buffer.append("\",\n");

        buffer.append("\"m_iAuthType\": ");
        buffer.append(m_iAuthType);
        buffer.append(",\n");

        buffer.append("\"m_iCltType\": ");
        buffer.append(m_iCltType);
        buffer.append(",\n");

        buffer.append("\"m_iStsPort\": ");
        buffer.append(m_iStsPort);
        buffer.append(",\n");

        buffer.append("\"m_szStsAddr\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szStsAddr));
        buffer.append("\",\n");

        buffer.append("\"m_iVcPort\": ");
        buffer.append("\"");
        buffer.append(m_iVcPort);
        buffer.append("\",\n");

        buffer.append("\"m_szVcAddr\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szVcAddr));
        buffer.append("\",\n");

        buffer.append("\"m_szAudioFilePath\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szAudioFilePath));
        buffer.append("\",\n");

        buffer.append("\"m_szVideoFilePath\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szVideoFilePath));
        buffer.append("\",\n");

        buffer.append("\"m_audioType\": ");
        buffer.append("\"");
        buffer.append(m_audioType);
        buffer.append("\",\n");

        buffer.append("\"m_iPublicKeyVersion\": ");
        buffer.append("\"");
        buffer.append(m_iPublicKeyVersion);
        buffer.append("\",\n");

        buffer.append("\"m_szExtensionParas\": ");
        buffer.append("\"");
        buffer.append(StringUtils.bytes2String(m_szExtensionParas));
        buffer.append("\",\n");


        buffer.append("}");
        return buffer.toString();
    }

}
