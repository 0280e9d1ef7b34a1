/*
 * Declares Room access for UserFamilyAssociation rows, which link an app user to a home with a
 * relation type. Lookups and the keyed delete match on appUserId and homeId, not on the id primary
 * key.
 */
package com.torbenix.service_home.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torbenix.service_home.db.entity.UserFamilyAssociation

@Dao
interface UserFamilyAssociationDao {
    /**
     * REPLACE overwrites any existing row that has the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserFamilyAssociation(vararg userFamilyAssociation: UserFamilyAssociation)

    @Query("DELETE FROM UserFamilyAssociation ")
    suspend fun deleteAll()

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateUserFamilyAssociationsWithoutDeal(vararg userFamilyAssociation: UserFamilyAssociation)

    /**
     * Returns null if no row matches. If several rows match all three values, only one of them is
     * returned.
     */
    @Query("SELECT * FROM UserFamilyAssociation WHERE appUserId =:userId AND homeId =:homeId AND relationType =:appUserHomeRelation ")
    fun getUserFamilyAssociations(
        userId: String,
        homeId: String,
        appUserHomeRelation: Int
    ): UserFamilyAssociation?

    @Query("DELETE FROM UserFamilyAssociation  WHERE appUserId =:userId AND homeId =:homeId ")
    fun deleteUserFamilyAssociation(userId: String, homeId: String)

    @Delete
    fun delete(userFamilyAssociation: UserFamilyAssociation)

}
