/*
 * A server address paired with the name it is shown under.
 */
package com.torbenix.module_user.entity

data class BaseUrlEntity(val url: String, val name: String)
