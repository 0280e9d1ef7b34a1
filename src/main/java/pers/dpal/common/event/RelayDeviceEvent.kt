/*
 * Holds one String payload, data, which is fixed once the object is constructed.
 */
package pers.dpal.common.event

class RelayDeviceEvent(val data: String)
