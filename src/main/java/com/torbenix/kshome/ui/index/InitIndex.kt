/*
 * Builds the index page from the stored display mode: mode 2 collects homes into
 * InitIndexHomesCollector, with failures sent to onHomeListError, and any other mode collects
 * local rooms into InitIndexRoomsCollector.
 */
package com.torbenix.kshome.ui.index

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import pers.dpal.common.util.SPUtil

/**
 * 初始化首页房间列表
 */
internal suspend fun IndexFragment.loadIndex() {
    if (SPUtil.getInt("user_home_room_display") == 2) {
        ///按家庭
        viewModel.fetchAllHome()
            .catch { onHomeListError(it) }
            .collect(InitIndexHomesCollector(this))
    } else {
        viewModel.fetchLocalRooms()?.distinctUntilChanged(roomListSizeEquals)?.collect(
            InitIndexRoomsCollector(this@loadIndex)
        )
    }
}
