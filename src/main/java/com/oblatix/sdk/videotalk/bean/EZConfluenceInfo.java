/*
 * Plain data holder for a room session: a begin and end time, an open flag, client and room ids,
 * control-server and vtm endpoints, a limit, and a versioned key. Its fields are public and it has
 * no logic.
 */
package com.oblatix.sdk.videotalk.bean;

public class EZConfluenceInfo {
    //<editor-fold desc="Public">
    public long beginTime;
    public long endTime;
    public boolean open;
    public int clientId;
    public int roomId;
    public int controlServerPort;
    public String controlServerIp;
    public int vtmPort;
    public String vtmIp;
    public int limit;
    public PublicKey publicKey;
    //</editor-fold>

    //<editor-fold desc="Inner Class">
    public class PublicKey {
        public String key;
        public int version;
    }
    //</editor-fold>
}
