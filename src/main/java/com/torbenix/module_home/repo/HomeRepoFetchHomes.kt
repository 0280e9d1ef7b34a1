/*
 * Requests the user's homes from the home API and, when the response succeeds with data,
 * reconciles them into the local database inside a Room transaction. Each home gets a sort order
 * and the current user id. The selected home id in SPUtil is kept, or reset to the first home.
 * repo.updateHomeLists splits the homes into update, remove and insert lists, which are then
 * applied through homeDao. A user-family association row is added for any home that lacks one.
 */
package com.torbenix.module_home.repo

import android.util.Log
import androidx.room.withTransaction
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_home.db.entity.UserFamilyAssociation
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class HomeRepoFetchHomes(
    private val repo: HomeRepo,
    private val appUserId: String,
) {
    /**
     * Returns the API response unchanged; `also` runs saveHomes on it before handing it back.
     */
    suspend fun fetch(scope: CoroutineScope) = scope.easyRequest {
        repo.homeApi.fetchHomes(appUserId)
            .also {
                repo.db.withTransaction { saveHomes(scope, it) }
            }
    }

    private suspend fun saveHomes(scope: CoroutineScope, baseResponse: BaseResponse<List<Home>>) {
        // A failed response or a null payload leaves the database and the stored ids untouched.
        if (baseResponse.success && baseResponse.dataObject != null) {
            var userIndex = 1
            val data: List<Home> = baseResponse.dataObject
            SPUtil.getString("home_id")
            val currentUserId = SPUtil.getString("user_id")
            // Home last selected by this user
            val currentHomeId = SPUtil.getString(appUserId)
            var i = 0
            var found = false
            for (datum in data) {
                val findHome = repo.homeDao.getHomeNoFlow(datum.id)
                if (findHome != null) {
                    // A stored home with no sort sets the counter to 99, so later new homes
                    // continue from 100; for example new, new, stored-without-sort, new gives 0,
                    // 1, 99, 100.
                    i = findHome.sort ?: 99
                }
                // Keep a stored sort, otherwise number the home from the running counter
                if (findHome != null && findHome.sort != null) {
                    i = findHome.sort!!
                    datum.sort = i
                } else {
                    // A new home takes the counter's current value, which right after a stored
                    // home equals that home's sort.
                    datum.sort = i
                    i += 1
                }
                datum.userId = currentUserId
                if(datum.id==currentHomeId){
                    SPUtil.putString("home_id",datum.id)
                    found = true
                }
            }
            // Fall back to the first home when the last selected one is gone
            if (!found && data.isNotEmpty()){
                SPUtil.putString("home_id",data[0].id)
                SPUtil.putString(data[0].userId,data[0].id)
            }
            val updateHomes = ArrayList<Home>()
            val removeHomes = ArrayList<Home>()
            val insertHomes = ArrayList<Home>()
            // Dispatchers.Unconfined starts the block in the calling thread, so the lists are
            // filled before the logging below only up to the block's first suspension.
            CoroutineScope(Dispatchers.Unconfined).safeLaunch {
                repo.updateHomeLists(
                    updateHomes,
                    removeHomes,
                    insertHomes,
                    currentUserId,
                    data
                )
            }

            Log.d("fetchHomes: ", insertHomes.size.toString())
            Log.d("fetchHomes: ", updateHomes.size.toString())
            Log.d("fetchHomes: ", removeHomes.size.toString())
            // Writes run in a new coroutine on the caller's scope, in the order delete, insert,
            // update, then associations.
            scope.safeLaunch {
                for (old in removeHomes) repo.homeDao.delete(old)
                for (old in insertHomes) repo.homeDao.insertHomes(old)
                for (old in updateHomes) repo.homeDao.updateHomes(old)
                data.forEach { home ->
                    userIndex++
                    val findUserFamilyAssociations =
                        repo.userFamilyAssociationDao.getUserFamilyAssociations(
                            appUserId,
                            home.id,
                            home.appUserHomeRelation
                        )
                    // userIndex is raised before use, so the first home's new association gets
                    // sort 2; homes that already have an association keep it.
                    if (findUserFamilyAssociations == null) {
                        repo.userFamilyAssociationDao.insertUserFamilyAssociation(
                            UserFamilyAssociation(
                                id = UUID.randomUUID().toString(),
                                appUserId = appUserId,
                                homeId = home.id,
                                relationType = home.appUserHomeRelation,
                                sort = userIndex
                            )
                        )
                    }
                }
            }
        }
    }
}
