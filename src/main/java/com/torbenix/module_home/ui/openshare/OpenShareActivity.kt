package com.torbenix.module_home.ui.openshare

import com.torbenix.module_home.R
import com.torbenix.module_home.ui.sharedother.SharedOtherActivity

/** A short-lived mini-program code for the home `homeid` (ten minutes), to pass on at once. */
class OpenShareActivity : SharedOtherActivity() {
    override val expireSeconds = 600L
    override val titleRes = R.string.open_share_title
}
