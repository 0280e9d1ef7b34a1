package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * java dll loading interface mapping class
 */
public class BavClientEZTalkParam extends Structure {
	
	/**
	 * The nested subclasses choose pointer or by-value passing when the struct crosses into native
	 * code.
	 */
	public static class ByReference extends BavClientEZTalkParam implements Structure.ByReference {}
	public static class ByValue extends BavClientEZTalkParam implements Structure.ByValue {}
	
	/**
	 * Client role(At-role:0, CallService-role:1, Int-role:2)
	 */
	public int m_iCltRole;
	/**
	 * Stream type(TCP:0, UDP:1)
	 */
	public int m_iStreamType;
	/**
	 * Is NPQ(0:not NPQ, 1:NPQ)
	 */
	public int m_szIsNpq;
	/**
	 * Client type(WINDOWS:1, LINUX,2, MAC,3, ANDROID,4, IOS:5, CLOUD:6, VTDU:7)
	 */
	public int m_iCltType;
	/**
	 * Client type(WINDOWS:1, LINUX,2, MAC,3, ANDROID,4, IOS:5, CLOUD:6, VTDU:7)
	 */
	public int m_iOtherCltType;
	/**
	 * Authentication type(Token-auth:0, password-auth:1, ecdh-key-auth:2)
	 */
	public int m_iAuthType;
	/**
	 * Stun port
	 */
	public int m_iStsPort;
	/**
	 * Reason for exiting the conference(callOut is timeout:1, hangUp:2, maxNum:4, priAuthInValid:8)
	 */
	public int m_iReason;
	/**
	 * Room ID
	 */
	public int m_iRoomId;
	/**
	 * Maximum bitrate
	 */
	public int m_iMaxBitrate;
	/**
	 * Minimum bitrate
	 */
	public int m_iMinBitrate;
	/**
	 * 0:default, 1:Single channel, 2:only audio, 3:only video, 4:audio and gps
	 */
	public int m_iType;
	/**
	 * Video state(BAV_VIDEO_NULL:0, BAV_VIDEO_CAPTURE_OPENED:1, BAV_VIDEO_ENCODER_OPENED:2, BAV_VIDEO_DECODER_OPENED:4,
	 * BAV_VIDEO_RENDER_OPENED:8, BAV_VIDEO_CAPTURE_SUCCESS:16, BAV_VIDEO_ENCODER_SUCCESS:32,
	 * BAV_VIDEO_DECODER_SUCCESS:64, BAV_VIDEO_RENDER_SUCCESS:128)
	 */
	public int m_iVideo;
	/**
	 * Audio state
	 */
	public int m_iAudio;
	/**
	 * Self client alias
	 */
	public byte[] m_szSelfId = new byte[33];
	/**
	 * Other client alias
	 */
	public byte[] m_szOterId = new byte[33];
	/**
	 * Channel ID
	 */
	public int m_iChanel;
	/**
	 * Device stream type(01:Realtime-product, 02,Historical-product, 0x30:cloud)
	 */
	public int m_iDevStreamType;
	/**
	 * ClientId when creating a channel
	 */
	public int m_iClientId;
	/**
	 * Authentication Token
	 */
	public byte[] m_szAuthToken = new byte[513];
	/**
	 * Stun address
	 */
	public byte[] m_szStsAddr = new byte[65];
	/**
	 * Extension parameters, JSON format, {ssid, cs, appInfo}
	 * A: 'ssid' means session ID
	 * B: 'cs' means channel state, strength is 1~5
	 * C: 'appInfo' means APP information, containing application name, version...
	 */
	public byte[] m_szExtensionParas = new byte[513];
	/**
	 * Path information, in the form of '['None':Do-nothing, 'IO':Read disk file directly, 'url':Get remotely-video by uri]'
	 * Open the camera video stream, do not carry the parameter
	 */
	public byte[] m_szFilePath = new byte[513];
	/**
	 * Media proxy address
	 */
	public byte[] m_szVcAddr = new byte[65];
	/**
	 * Media proxy port
	 */
	public int m_iVcPort;
	
	/**
	 * Native memory layout follows this list, not the declaration order, so the char arrays come
	 * after all the ints. The list must match the native struct exactly, and each name must equal
	 * a field.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("m_iCltRole", "m_iStreamType", "m_szIsNpq", "m_iCltType", "m_iOtherCltType", "m_iAuthType", "m_iStsPort",
				"m_iReason", "m_iRoomId", "m_iMaxBitrate", "m_iMinBitrate", "m_iType", "m_iVideo", "m_iAudio", "m_iChanel",
				"m_iDevStreamType", "m_iClientId", "m_szSelfId", "m_szOterId", "m_szAuthToken", "m_szStsAddr", "m_szExtensionParas",
				"m_szFilePath", "m_szVcAddr", "m_iVcPort");
	}
	
	/**
	 * Debug dump in JSON-like text. It ends with a trailing comma, so it is not strict JSON.
	 * String values are not escaped, and it includes the auth token.
	 */
	public  String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\n\"m_iCltRole\": "+m_iCltRole).append(",\n");
		builder.append("\"m_iStreamType\": "+m_iStreamType).append(",\n");
		builder.append("\"m_szIsNpq\": "+m_szIsNpq).append(",\n");
		builder.append("\"m_iCltType\": "+m_iCltType).append(",\n");
		builder.append("\"m_iOtherCltType\": "+m_iOtherCltType).append(",\n");
		builder.append("\"m_iAuthType\": "+m_iAuthType).append(",\n");
		builder.append("\"m_iStsPort\": "+m_iStsPort).append(",\n");
		builder.append("\"m_iReason\": "+m_iReason).append(",\n");
		builder.append("\"m_iRoomId\": "+m_iRoomId).append(",\n");
		builder.append("\"m_iMaxBitrate\": "+m_iMaxBitrate).append(",\n");
		builder.append("\"m_iMinBitrate\": "+m_iMinBitrate).append(",\n");
		builder.append("\"m_iType\": "+m_iType).append(",\n");
		builder.append("\"m_iVideo\": "+m_iVideo).append(",\n");
		builder.append("\"m_iAudio\": "+m_iAudio).append(",\n");
		builder.append("\"m_szSelfId\": "+"\""+StringUtils.bytes2String(m_szSelfId)+"\"").append(",\n");
		builder.append("\"m_szOterId\": "+"\""+StringUtils.bytes2String(m_szOterId)+"\"").append(",\n");
		builder.append("\"m_iChanel\": "+m_iChanel).append(",\n");
		builder.append("\"m_iDevStreamType\": "+m_iDevStreamType).append(",\n");
		builder.append("\"m_iClientId\": "+m_iClientId).append(",\n");
		builder.append("\"m_szAuthToken\": "+"\""+StringUtils.bytes2String(m_szAuthToken)+"\"").append(",\n");
		builder.append("\"m_szStsAddr\": "+"\""+StringUtils.bytes2String(m_szStsAddr)+"\"").append(",\n");
		builder.append("\"m_szExtensionParas\": "+"\""+StringUtils.bytes2String(m_szExtensionParas)+"\"").append(",\n");
		builder.append("\"m_szFilePath\": "+"\""+StringUtils.bytes2String(m_szFilePath)+"\"").append(",\n");
		builder.append("\"m_szVcAddr\": "+"\""+StringUtils.bytes2String(m_szVcAddr)+"\"").append(",\n");
		// The port is emitted as a quoted string, unlike the other ints.
		builder.append("\"m_iVcPort\": "+"\""+m_iVcPort+"\"").append(",\n");
		builder.append("}");
		return builder.toString();
	}
}
