/*
 * Defines the Home row that Room stores in the Home table. gatewayList is excluded from storage by
 * @Ignore.
 */
package com.torbenix.service_home.db.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.torbenix.service_device.db.entity.Gateway

@Entity
data class Home
constructor (
    @PrimaryKey
    var id: String,
    var name: String,
    var location: String? = null,
    var address:String? = null,
    var imgUrl: String? = null,
    var createTime: Long,
    var modifyTime: Long,
    var appUserHomeRelation: Int,
    var userId: String,
    var roomCount: Int = 0,
    var deviceCount: Int = 0,
    var ezAccountId:String?,
    var ezAccountToken:String?,
    var longitude: Double? = null,
    var latitude: Double? = null,
    var sort:Int? =99,
    @Ignore
    var gatewayList: List<Gateway>? = null
) {
    // The no-arg constructor fills every stored column with empty, zero or 0.0 values and sets
    // sort to 99. gatewayList keeps its null default.
    constructor() : this("", "","","","", 0L, 0L, 0, "",0,0,"","",0.0,0.0,99)

}
