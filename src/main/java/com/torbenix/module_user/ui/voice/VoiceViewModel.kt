/*
 * Empty ViewModel, used as VoiceActivity's BaseViewModelActivity type argument.
 */
package com.torbenix.module_user.ui.voice

import androidx.lifecycle.ViewModel

class VoiceViewModel: ViewModel() {
}
