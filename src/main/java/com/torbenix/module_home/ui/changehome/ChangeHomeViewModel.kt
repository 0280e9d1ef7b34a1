/*
 * Reads the signed-in user's homes from the local repository and emits them as HomeDelegate lists,
 * appending a null-home entry that the adapter uses as its manage row, all on the IO dispatcher.
 * It also persists a new home order: setHomesSort writes the homes directly, while
 * setUserFamilyAssociationsSort looks up each home's association, copies the home's sort value
 * into it and batch-writes homes and then associations. The repositories are shared singletons,
 * exposed to callers through the getters.
 */
package com.torbenix.module_home.ui.changehome

import android.util.Log
import androidx.lifecycle.ViewModel
import com.torbenix.module_home.bean.HomeDelegate
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_home.repo.RoomRepo
import com.torbenix.service_home.db.entity.UserFamilyAssociation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

class ChangeHomeViewModel : ViewModel() {
    private val homeRepo = HomeRepo.INSTANCE
    private val roomRepo = RoomRepo.INSTANCE
    fun getHomeRepo(): HomeRepo {
        return homeRepo
    }

    fun getRoomRepo(): RoomRepo {
        return roomRepo
    }


    /**
     * An error from the repository is printed and swallowed, so the flow then completes without
     * emitting anything further.
     */
    fun fetchLocalHomes(): Flow<ArrayList<HomeDelegate>> = flow {
        // The user id is read each time the flow is collected, not when the view model is created.
        val userId = SPUtil.getString(SPUtil.USER_ID)
        homeRepo.fetchLocalHomes(userId)
            .catch { it.printStackTrace() }
            // The last row is the "manage homes" entry, after every home.
            .collect { homes -> emit(ArrayList(homes.map { HomeDelegate(it) } + HomeDelegate(null))) }
    }.flowOn(Dispatchers.IO)

    //更新全部家庭的排序字段到数据库
    suspend fun setHomesSort(homes: MutableList<HomeDelegate>?) {
        homeRepo.updateHomesWithoutDeal(homes)
    }

    suspend fun getUserFamilyAssociations(
        userId: String?,
        homeId: String?,
        appUserHomeRelation: Int
    ): UserFamilyAssociation? {
        // Passes straight through to the repository, which may return null when no association
        // matches.
        return homeRepo.getUserFamilyAssociations(userId, homeId, appUserHomeRelation);
    }

    //更新全部家庭的排序字段到数据库
    suspend fun setUserFamilyAssociationsSort(homes: MutableList<HomeDelegate>?) {
        // Runs in a new scope not tied to the view model, so this function returns before the
        // writes happen and callers cannot wait for them or cancel them.
        CoroutineScope(Dispatchers.IO).safeLaunch {
            val associationList = ArrayList<UserFamilyAssociation>()
            //遍历HomeDelegate list拿到userFamilyAssociation实例数据并设置sort，最后做批量更新
            homes?.forEach {
                // Entries with a null home, such as the manage row, yield null here and are
                // skipped.
                val userFamilyAssociation = it?.home?.let { homeDelegate ->
                    homeRepo.getUserFamilyAssociations(
                        homeDelegate.userId,
                        homeDelegate.id,
                        homeDelegate.appUserHomeRelation
                    )
                }
                if (userFamilyAssociation != null) {
                    // Each home that has an association must have a non-null sort, or the non-null
                    // assertion throws.
                    userFamilyAssociation.sort = it!!.home!!.sort!!
                    Log.d(
                        "foreachSortonClearSort: ",
                        "${it.home?.name}" + "+++++++++" + "${userFamilyAssociation.sort}"
                    )

                    associationList.add(userFamilyAssociation)
                }
            }
            homeRepo.updateHomesWithoutDeal(homes)
            // Only associations that were found are written, after the homes themselves.
            homeRepo.updateUserFamilyAssociationsWithoutDeal(associationList)
        }
    }
}
