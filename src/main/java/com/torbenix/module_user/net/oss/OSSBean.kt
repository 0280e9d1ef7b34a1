package com.torbenix.module_user.net.oss

/** The object-storage grant the server hands out: temporary keys, bucket and endpoint. */
data class OSSBean(
    var accessKeyId: String? = null,
    var accessKeySecret: String? = null,
    var securityToken: String? = null,
    var expiration: String? = null,
    var bucketName: String? = null,
    var endpoint: String? = null
)
