package pers.dpal.common.util.network

/**
 * The kind of network the device is on.
 */
enum class NetState {
    NONE, WIFI, MOBILE
}
