/*
 * Stand-in for Espressif's ESP-Touch library (com.espressif.iot.esptouch), which no reachable registry serves:
 * only the members the app calls. See EsptouchTask for how a device is reached.
 */
package com.espressif.iot.esptouch;

import java.net.InetAddress;

/** One device that took the WiFi settings. */
public interface IEsptouchResult {
    boolean isSuc();

    String getBssid();

    InetAddress getInetAddress();
}
