/*
 * Reads a native record over memory supplied by pointer: 32 client id slots, a 32-slot array of
 * volume bytes, a one-byte count and an int total. getFieldOrder keeps the declaration order, and
 * toString prints each field in brackets.
 */
package com.oblatix.videotalk.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class BavClientVolumeList extends Structure {

    public int[] m_uClientId = new int[32];    // 会议成员id
    public byte[] m_sVolume = new byte[32];    // 会议成员音量
    public byte m_uClientNum;                  // 成员总数
    public int m_uTotal;

    /**
     * Uses memory the native side owns rather than allocating.
     */
    public BavClientVolumeList(Pointer address) {
        super(address);
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("m_uClientId", "m_sVolume", "m_uClientNum", "m_uTotal");
    }

    @Override
    public String toString() {
        return "m_uClientId" + ":[" + m_uClientId +  "]"
                + " m_sVolume" + ":[" + m_sVolume + "]"
                + " m_uClientNum" + ":[" + m_uClientNum + "]"
                + " m_uTotal" + ":[" + m_uTotal + "]";
    }
}
