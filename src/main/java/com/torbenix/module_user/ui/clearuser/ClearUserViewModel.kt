/*
 * Declares the ViewModel type for the clear-user screen; it adds no state or methods of its own.
 */
package com.torbenix.module_user.ui.clearuser

import androidx.lifecycle.ViewModel

class ClearUserViewModel : ViewModel() {

}
