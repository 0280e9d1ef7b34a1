/*
 * Maps a native speed-test result onto Java fields through JNA and renders it as JSON-like text.
 * The structure is laid over memory that native code already owns, given as a Pointer.
 * getFieldOrder, not the declaration order, fixes the byte layout, and toJson writes the fields in
 * that same order.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientSpeedTestResult extends Structure {
    public boolean success;
    public int stsConnect;
    public int rtt;
    public int quality;
    public int upLostRate;
    public int downLostRate;
    public int availableUpBandwidth;
    public int availableDownBandwidth;


    /**
     * Uses the given memory instead of allocating new memory, so the Java fields reflect that
     * memory only after JNA reads the structure.
     */
    public BavClientSpeedTestResult(Pointer address) {
        super(address);
    }



    /**
     * The native order is success, quality, both loss rates, rtt, both bandwidths, then
     * stsConnect. Changing this list on its own misreads every later field, and JNA maps the
     * boolean to a four-byte int.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{
                "success",
                "quality",
                "upLostRate",
                "downLostRate",
                "rtt",
                "availableUpBandwidth",
                "availableDownBandwidth",
                "stsConnect"
        });
    }

    /**
     * Only success is written bare; each int is quoted, so an rtt of 35 comes out as "rtt": "35".
     */
    public String toJson() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\n");

        buffer.append("\"success\": ");
        buffer.append(success);
        buffer.append(",\n");

        buffer.append("\"quality\": ");
        buffer.append("\"");
        buffer.append(quality);
        buffer.append("\",\n");

        buffer.append("\"upLostRate\": ");
        buffer.append("\"");
        buffer.append(upLostRate);
        buffer.append("\",\n");

        buffer.append("\"downLostRate\": ");
        buffer.append("\"");
        buffer.append(downLostRate);
        buffer.append("\",\n");

        buffer.append("\"rtt\": ");
        buffer.append("\"");
        buffer.append(rtt);
        buffer.append("\",\n");

        buffer.append("\"availableUpBandwidth\": ");
        buffer.append("\"");
        buffer.append(availableUpBandwidth);
        buffer.append("\",\n");

        buffer.append("\"availableDownBandwidth\": ");
        buffer.append("\"");
        buffer.append(availableDownBandwidth);
        buffer.append("\",\n");

        buffer.append("\"stsConnect\": ");
        buffer.append("\"");
        buffer.append(stsConnect);
        buffer.append("\",\n");

        buffer.append("}");
        return buffer.toString();
    }
}
