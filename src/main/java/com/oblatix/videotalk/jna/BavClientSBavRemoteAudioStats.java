/*
 * Maps native receive statistics for one remote client's audio, keyed by clientId, onto Java
 * fields through JNA and formats them as JSON-like text.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * java dll loading interface mapping class
 */
public class BavClientSBavRemoteAudioStats extends Structure {
	
	/**
	 * client id
	 */
	public int clientId;
	
	/**
	 * receive bitrate(kbps)
	 */
	public int receivedBitrate;
	
	/**
	 * lost rate(%)
	 */
	public int packetLossRate;
	
	/**
	 * uncompensate lost rate(%)
	 */
	public int uncompensateLoss;
	
	/**
	 * total frozen time
	 */
	public int totalFrozenTime;
	
	/**
	 * frozen rate(%)
	 */
	public int frozenRate;
	
	/**
	 * packet count
	 */
	public int packetCount;
	
	/**
	 * plc packet count
	 */
	public int plcPacketCount;
	
	/**
	 * total time(ms)
	 */
	public int totalTime;
	
	/**
	 * The field order fixes the native layout: nine 4-byte ints, so the struct spans 36 bytes with
	 * no padding, and the list must match the native declaration.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("clientId", "receivedBitrate", "packetLossRate", "uncompensateLoss", "totalFrozenTime", "frozenRate", "packetCount", "plcPacketCount", "totalTime");
	}
	
	/**
	 * Views the struct at the given native address.
	 */
	public BavClientSBavRemoteAudioStats(Pointer pointer) {
		super(pointer);
	}
	
	/**
	 * clientId and receivedBitrate come out as bare numbers and the other seven as quoted strings,
	 * so a reader must accept both, e.g. frozenRate 2 gives "frozenRate": "2".
	 */
	public  String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\n\"clientId\": "+clientId).append(",\n");
		builder.append("\"receivedBitrate\": "+receivedBitrate).append(",\n");
		builder.append("\"packetLossRate\": "+"\""+packetLossRate+"\"").append(",\n");
		builder.append("\"uncompensateLoss\": "+"\""+uncompensateLoss+"\"").append(",\n");
		builder.append("\"totalFrozenTime\": "+"\""+totalFrozenTime+"\"").append(",\n");
		builder.append("\"frozenRate\": "+"\""+frozenRate+"\"").append(",\n");
		builder.append("\"packetCount\": "+"\""+packetCount+"\"").append(",\n");
		builder.append("\"plcPacketCount\": "+"\""+plcPacketCount+"\"").append(",\n");
		builder.append("\"totalTime\": "+"\""+totalTime+"\"").append(",\n");
		builder.append("}");
		return builder.toString();
	}
}
