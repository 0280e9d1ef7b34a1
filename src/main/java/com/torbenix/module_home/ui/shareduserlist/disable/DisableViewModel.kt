/*
 * An empty view model with no state or methods of its own.
 */
package com.torbenix.module_home.ui.shareduserlist.disable

import androidx.lifecycle.ViewModel

class DisableViewModel : ViewModel()
