/*
 * Opens a rename dialog filled with the user's nickname. A non-blank name is trimmed and passed,
 * with the user's id, to the fragment's modifyHome.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import com.torbenix.module_home.R
import com.torbenix.module_home.bean.ShareHomeBean
import pers.dpal.common.dialog.SimpleEditDialog

/** Tapping a user's name: a dialog to rename the user. */
class SharedUserItemTextClickListener(private val fragment: SharedUserListFragment) {
    fun onClick(user: ShareHomeBean) {
        // A null nickname fills the field with an empty string.
        SimpleEditDialog(
            fragment.getString(R.string.shared_user_rename), user.nickName ?: "",
            fragment.getString(R.string.common_cancel), fragment.getString(R.string.common_sure2)
        ).apply {
            setNegativeListener { dismiss() }
            setPositiveListener { name ->
                dismiss()
                // Blank input only closes the dialog, with no request.
                if (name.isNotBlank()) fragment.modifyHome(user.id, name.trim())
            }
        }.show(fragment.childFragmentManager, "rename_user")
    }
}
