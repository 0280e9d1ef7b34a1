package com.oblatix.videotalk.jna;

import com.oblatix.videotalk.utils.StringUtils;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * java dll loading interface mapping class
 */
public class BavClientSpeedTestParams extends Structure {
	
	public static class ByReference extends BavClientSpeedTestParams implements Structure.ByReference {}
	public static class ByValue extends BavClientSpeedTestParams implements Structure.ByValue {}
	
	/**
	 * Stun port
	 */
	public short m_iStsPort;
	/**
	 * Stun address
	 */
	public byte[] m_szStsAddr = new byte[65];
	/**
	 * Authentication password
	 */
	public byte[] m_szPassword= new byte[513];
	/**
	 * Public key for ecdh encryption, base-64
	 */
	public byte[] m_szPublicKey = new byte[129];
	/**
	 * Public key version
	 */
	public int m_iPublicKeyVersion;
	/**
	 * Expected upload bandwidth(kbps)
	 */
	public int m_expectedUpBandwidth;
	/**
	 * Expected download bandwidth(kbps)
	 */
	public int m_expectedDownBandwidth;
	/**
	 * Test interval(ms)
	 */
	public int m_testInterval;
	/**
	 * Extension parameters, JSON format, {ssid, cs, appInfo}
	 * A: 'ssid' means session ID
	 * B: 'cs' means channel state, strength is 1~5
	 * C: 'appInfo' means APP information, containing application name, version...
	 */
	public byte[] m_szExtensionParas = new byte[513];
	
	@Override
	protected List<String> getFieldOrder() {
		// Native layout: a short, then char arrays, then ints. Padding after the short depends on
		// alignment, so the order must not change.
		return Arrays.asList("m_iStsPort", "m_szStsAddr", "m_szPassword", "m_szPublicKey", "m_iPublicKeyVersion", "m_expectedUpBandwidth",
				"m_expectedDownBandwidth", "m_testInterval", "m_szExtensionParas");
	}

	/**
	 * The public key is omitted from the output, but the password is printed as plain text. The
	 * output ends with a trailing comma.
	 */
	public  String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\n\"m_iStsPort\": "+m_iStsPort).append(",\n");
		builder.append("\"m_szStsAddr\": "+"\""+StringUtils.bytes2String(m_szStsAddr)+"\"").append(",\n");
		builder.append("\"m_szPassword\": "+"\""+StringUtils.bytes2String(m_szPassword)+"\"").append(",\n");
		builder.append("\"m_iPublicKeyVersion\": "+"\""+m_iPublicKeyVersion+"\"").append(",\n");
		builder.append("\"m_expectedUpBandwidth\": "+"\""+m_expectedUpBandwidth+"\"").append(",\n");
		builder.append("\"m_expectedDownBandwidth\": "+"\""+m_expectedDownBandwidth+"\"").append(",\n");
		builder.append("\"m_testInterval\": "+"\""+m_testInterval+"\"").append(",\n");
		builder.append("\"m_szExtensionParas\": "+"\""+StringUtils.bytes2String(m_szExtensionParas)+"\"").append(",\n");
		builder.append("}");
		return builder.toString();
	}


}
