package com.torbenix.kshome.ui.commonlyused

import kotlinx.coroutines.CoroutineScope

/**
 * The block CommonlyUsedFragment launches to show the distance to the current home (InitHome.kt).
 */
class CommonlyUsedFragmentInitHome(val fragment: CommonlyUsedFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = initHome()
}
