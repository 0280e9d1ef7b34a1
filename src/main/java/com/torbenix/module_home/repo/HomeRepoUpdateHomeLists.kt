/*
 * Clears and refills three caller-supplied lists by matching ids between the user's stored homes
 * and the fetched list, using two nested scans.
 */
package com.torbenix.module_home.repo

import com.torbenix.service_home.db.entity.Home

// Compares the locally stored homes of the user with the fetched ones and
// sorts them into homes to update, delete and insert.
internal fun HomeRepo.updateHomeLists(
    updateHomeList: ArrayList<Home>,
    deleteHomeList: ArrayList<Home>,
    insertHomeList: ArrayList<Home>,
    userId: String,
    homeList: List<Home>
) {
    // The lists are emptied first, so entries from an earlier call never linger.
    updateHomeList.clear()
    deleteHomeList.clear()
    insertHomeList.clear()

    val homes = homeDao.getUserHomeNoFlow(userId)
    // If the DAO returns null, all three lists stay empty, even when homeList has entries.
    homes?.let {
        for (home in homes) {
            var isInterrupted = false
            for (home1 in homeList) {
                if (home?.id == home1.id) {
                    // The fetched copy, not the stored one, goes to updates.
                    updateHomeList.add(home1)
                    isInterrupted = true
                    break
                }
            }
            if (!isInterrupted && home != null) {
                deleteHomeList.add(home)
            }
        }
        for (home in homeList) {
            var isFound = false
            for (home1 in homes) {
                if (home1?.id==home.id){
                    isFound=true
                    break
                }
            }
            if (!isFound){
                insertHomeList.add(home)
            }
        }
    }
}
