/*
 * Each class is a suspend block over CoroutineScope. It holds a SharedUserListFragment and runs
 * one request as a single-value flow: the view model call is emitted, errors are caught, and the
 * result goes to a collector. The fragment supplies the home id, status and paging, and it handles
 * the errors. The scope argument is not used.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/** Loads the fragment's next page of users into its list. */
internal class GetDataBlock(private val fragment: SharedUserListFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        flow {
            // The page number comes from fragment.pageNo() at run time, and pageSize is converted
            // to the Long the API takes. A failed load goes to the same handler as a failed status
            // change.
            emit(fragment.viewModel.getSharedUsers(fragment.homeId, fragment.status, fragment.pageNo(), fragment.pageSize.toLong()))
        }.catch { fragment.handleModifySharedUsersStatusError() }.collect(GetDataCollector(fragment))
    }
}

/** Renames user [id]. */
internal class ModifyHomeBlock(
    private val fragment: SharedUserListFragment,
    private val id: String,
    private val name: String
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A failed rename is dropped: the catch does nothing, so no result reaches the collector.
        flow { emit(fragment.viewModel.modifySharedName(id, name)) }.catch { }.collect(ModifyHomeCollector(fragment))
    }
}

/** Enables (0) or disables (1) the picked users. */
internal class ModifySharedUsersStatusBlock(
    private val fragment: SharedUserListFragment,
    private val status: Int
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Failures go to the fragment's status-change error handler.
        flow { emit(fragment.viewModel.modifySharedUsersStatus(fragment.homeId, status)) }
            .catch { fragment.handleModifySharedUsersStatusError() }
            .collect(ModifySharedUsersStatusCollector(fragment))
    }
}

/** Deletes the picked users; the list then reloads as after a status change. */
internal class DeleteSharedUsersBlock(private val fragment: SharedUserListFragment) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Failures go to the delete error handler.
        flow { emit(fragment.viewModel.deleteSharedUsers(fragment.homeId)) }
            .catch { fragment.handleDeleteSharedUsersError() }
            .collect(ModifySharedUsersStatusCollector(fragment))
    }
}
