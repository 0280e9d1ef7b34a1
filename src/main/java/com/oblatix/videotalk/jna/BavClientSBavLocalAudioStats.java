/*
 * Maps native statistics for locally sent audio onto Java fields through JNA and formats them as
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
public class BavClientSBavLocalAudioStats extends Structure {
	
	/**
	 * send bitrate(kbps)
	 */
	public int sentBitrate;
	
	/**
	 * lost rate(%)
	 */
	public int packetLossRate;
	
	/**
	 * total of packet
	 */
	public int packetCount;
	
	/**
	 * JNA lays out fields in this order, so the list must match the native struct declaration.
	 */
	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("sentBitrate", "packetLossRate", "packetCount");
	}
	
	/**
	 * Views the struct at the given native address.
	 */
	public BavClientSBavLocalAudioStats(Pointer pointer) {
		super(pointer);
	}
	
	
	/**
	 * sentBitrate is written as a bare number and the other two as quoted strings, e.g.
	 * packetLossRate 3 gives "packetLossRate": "3".
	 */
	public  String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{\n\"sentBitrate\": "+sentBitrate).append(",\n");
		builder.append("\"packetLossRate\": "+"\""+packetLossRate+"\"").append(",\n");
		builder.append("\"packetCount\": "+"\""+packetCount+"\"").append(",\n");
		builder.append("}");
		return builder.toString();
	}
}
