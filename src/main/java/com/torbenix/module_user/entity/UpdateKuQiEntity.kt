package com.torbenix.module_user.entity

/** Body of the KuQi modify request. */
class UpdateKuQiEntity {
    var id: String? = null
    var name: String? = null
    var homeIdList: List<String> = emptyList()
}
