/*
 * Maps native receive statistics for one remote client's video, keyed by clientId, onto Java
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
public class BavClientSBavRemoteVideoStats extends Structure {
	
	/**
	 * client id
	 */
	public int clientId;
	
	/**
	 * receive bitrate(kbps)
	 */
	public int receivedBitrate;
	
	/**
	 * receive frame rate(fps)
	 */
	public int receivedFrameRate;
	
	/**
	 * lost rate(%)
	 */
	public int packetLossRate;
	
	/**
	 * uncompensate lost rate(%)
	 */
	public int uncompensateLoss;
	
	/**
	 * frozen time(ms)
	 */
	public int totalFrozenTime;
	
	/**
	 * frozen rate(%)
	 */
	public int frozenRate;
	
	/**
	 * stream type
	 */
	public int streamType;
	
	/**
	 * packet count
	 */
	public int packetCount;
	
	/**
	 * The field order fixes the native layout: nine 4-byte ints, 36 bytes with no padding, so the
	 * list must match the native declaration.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("clientId", "receivedBitrate", "receivedFrameRate", "packetLossRate", "uncompensateLoss", "totalFrozenTime", "frozenRate", "streamType", "packetCount");
	}
	
	/**
	 * Views the struct at the given native address.
	 */
	public BavClientSBavRemoteVideoStats(Pointer pointer) {
		super(pointer);
	}
	
	/**
	 * clientId, receivedBitrate and receivedFrameRate are bare numbers and the other six are
	 * quoted strings, e.g. streamType 1 gives "streamType": "1".
	 */
	public  String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\n\"clientId\": "+clientId).append(",\n");
		builder.append("\"receivedBitrate\": "+receivedBitrate).append(",\n");
		builder.append("\"receivedFrameRate\": "+receivedFrameRate).append(",\n");
		builder.append("\"packetLossRate\": "+"\""+packetLossRate+"\"").append(",\n");
		builder.append("\"uncompensateLoss\": "+"\""+uncompensateLoss+"\"").append(",\n");
		builder.append("\"totalFrozenTime\": "+"\""+totalFrozenTime+"\"").append(",\n");
		builder.append("\"frozenRate\": "+"\""+frozenRate+"\"").append(",\n");
		builder.append("\"streamType\": "+"\""+streamType+"\"").append(",\n");
		builder.append("\"packetCount\": "+"\""+packetCount+"\"").append(",\n");
		builder.append("}");
		return builder.toString();
	}
	
}
