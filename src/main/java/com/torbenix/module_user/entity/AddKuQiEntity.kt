package com.torbenix.module_user.entity

/** Body of the KuQi bind request. */
class AddKuQiEntity {
    var appKey: String? = null
    var sn: String? = null
    var name: String? = null
    var homeIdList: List<String> = emptyList()
}
