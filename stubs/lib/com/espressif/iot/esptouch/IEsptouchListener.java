/*
 * Stand-in for Espressif's ESP-Touch library (com.espressif.iot.esptouch): only the members the app calls.
 */
package com.espressif.iot.esptouch;

/** Called on the task's thread for each device that answers. */
public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
