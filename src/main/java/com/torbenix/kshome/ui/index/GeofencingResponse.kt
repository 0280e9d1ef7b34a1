/*
 * Ignores the geofencing response: neither its success flag nor its data is read.
 */
package com.torbenix.kshome.ui.index

import com.torbenix.service_scene.db.entity.Geofencing
import pers.dpal.common.net.BaseResponse

internal suspend fun onGeofencingResponse(response: BaseResponse<List<Geofencing>>) {
}
