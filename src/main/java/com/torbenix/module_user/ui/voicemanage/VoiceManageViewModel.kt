/*
 * Declares an empty ViewModel with no state and no methods.
 */
package com.torbenix.module_user.ui.voicemanage

import androidx.lifecycle.ViewModel

class VoiceManageViewModel : ViewModel()
