package com.torbenix.module_oblatix.ui.alarmsound

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils

/**
 * A plain function type, so an instance can be handed anywhere a no-argument click callback is
 * expected.
 */
internal class AlarmSoundClickListener(internal val activity: AlarmSoundActivity) : () -> Unit {

    override fun invoke() {
        handleClick()
    }

    private fun handleClick() {
        // Launch only when the click passes the fast-click check
        if (!IdsUtils.isFastClick()) return

        // Launched through safeLaunch on the activity.
        activity.safeLaunch(AlarmSoundClickBlock(this))
    }

}
