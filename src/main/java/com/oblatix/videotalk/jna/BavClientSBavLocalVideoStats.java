/*
 * Maps native statistics for locally sent video onto Java fields through JNA and formats them as
 * JSON-like text.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * java dll loading interface mapping class
 */
public class BavClientSBavLocalVideoStats extends Structure {
	
	/**
	 * send bitrate(kbps)
	 */
	public int sentBitrate;
	
	/**
	 * send frame rate(fps)
	 */
	public int sentFrameRate;
	
	/**
	 * lost rate(%)
	 */
	public int packetLossRate;
	
	/**
	 * lost rate after compensation(%)
	 */
	public int compensateLossRate;
	
	/**
	 * stream type
	 */
	public int streamType;
	
	/**
	 * total of packet
	 */
	public int packetCount;
	
	/**
	 * JNA lays out fields in this order, so the list must match the native struct; six 4-byte ints
	 * give 24 bytes with no padding.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("sentBitrate", "sentFrameRate", "packetLossRate", "compensateLossRate", "streamType", "packetCount");
	}
	
	/**
	 * Views the struct at the given native address.
	 */
	public BavClientSBavLocalVideoStats(Pointer pointer) {
		super(pointer);
	}

	/**
	 * The two rate fields are written as bare numbers and the other four as quoted strings, e.g.
	 * sentFrameRate 25 and streamType 1 give "sentFrameRate": 25 and "streamType": "1".
	 */
	public  String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\n\"sentBitrate\": "+ sentBitrate).append(",\n");
		builder.append("\"sentFrameRate\": "+ sentFrameRate).append(",\n");
		builder.append("\"packetLossRate\": "+"\""+ packetLossRate +"\"").append(",\n");
		builder.append("\"compensateLossRate\": "+"\""+ compensateLossRate +"\"").append(",\n");
		builder.append("\"streamType\": "+"\""+ streamType +"\"").append(",\n");
		builder.append("\"packetCount\": "+"\""+ packetCount +"\"").append(",\n");
		builder.append("}");
		return builder.toString();
	}

}
