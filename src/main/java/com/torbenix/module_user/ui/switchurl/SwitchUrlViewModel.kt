/*
 * Empty ViewModel that only supplies the type parameter for SwitchUrlActivity.
 */
package com.torbenix.module_user.ui.switchurl

import androidx.lifecycle.ViewModel

class SwitchUrlViewModel : ViewModel() {
}
