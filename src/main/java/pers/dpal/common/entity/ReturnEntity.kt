/*
 * Mutable, all-nullable record pairing user, gateway and home ids with distance, coordinates and
 * position.
 */
package pers.dpal.common.entity

data class ReturnEntity(
    var appUserId: String? = null,
    var distance: Double? = null,
    var gatewayId: String? = null,
    var homeId: String? = null,
    var longitude: Double? = null,
    var latitude: Double? = null,
    var position: String? = null
)
