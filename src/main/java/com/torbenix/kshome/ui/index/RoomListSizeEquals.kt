/*
 * Compares room lists by size only, so two null lists count as equal.
 */
package com.torbenix.kshome.ui.index

import com.torbenix.service_home.db.entity.Room

internal val roomListSizeEquals = { a: List<Room>?, b: List<Room>? ->
    a?.size == b?.size
}
