package pers.dpal.common.dialog.date

import androidx.lifecycle.ViewModel

/**
 * ViewModel type of [DateFragment]; the fragment keeps no state in it.
 */
class DateViewModel : ViewModel()
