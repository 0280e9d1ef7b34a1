/*
 * Empty ViewModel with no state or behavior of its own.
 */
package com.torbenix.kshome.ui.welcome

import androidx.lifecycle.ViewModel

class WelcomeViewModel : ViewModel()
