/*
 * An empty ViewModel, used as the type argument of BaseUrlServerActivity's base class.
 */
package com.torbenix.module_user.ui.switchurl.server

import androidx.lifecycle.ViewModel

class BaseUrlServerViewModel : ViewModel() {}
