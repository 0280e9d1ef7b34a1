/*
 * Stores and reads UserFamilyAssociation rows in SQLite through Room, with each entity mapped to
 * the columns id, appUserId, homeId, relationType and sort. The constructor builds one adapter or
 * reusable statement per write operation on the shared RoomDatabase. Each public method begins and
 * ends its own transaction. The blocking methods assert they are not running inside a suspending
 * transaction, while deleteAll goes through CoroutinesRoom so its caller suspends instead. The
 * lookup binds its arguments to a pooled query, reads at most one row and maps it back to an
 * entity.
 */
package com.torbenix.service_home.db.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torbenix.service_home.db.entity.UserFamilyAssociation;

import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class UserFamilyAssociationDao_Impl implements UserFamilyAssociationDao {
  /**
   * Every adapter and statement below is bound to this handle, and every method opens its
   * transactions on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserFamilyAssociation> __insertionAdapterOfUserFamilyAssociation;

  private final EntityDeletionOrUpdateAdapter<UserFamilyAssociation> __deletionAdapterOfUserFamilyAssociation;

  private final EntityDeletionOrUpdateAdapter<UserFamilyAssociation> __updateAdapterOfUserFamilyAssociation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUserFamilyAssociation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserFamilyAssociationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE replaces a row with a conflicting key instead of failing, so inserting the
    // same id twice leaves one row holding the latest values.
    this.__insertionAdapterOfUserFamilyAssociation = new EntityInsertionAdapter<UserFamilyAssociation>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserFamilyAssociation` (`id`,`appUserId`,`homeId`,`relationType`,`sort`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFamilyAssociation value) {
        // Placeholders follow the column list in createQuery: 1 id, 2 appUserId, 3 homeId, 4
        // relationType, 5 sort. A null string is bound as SQL NULL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAppUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppUserId());
        }
        if (value.getHomeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHomeId());
        }
        // relationType and sort are bound as longs with no null check, since they are read as
        // primitive ints.
        stmt.bindLong(4, value.getRelationType());
        stmt.bindLong(5, value.getSort());
      }
    };
    // Only the id takes part in matching, so the other fields of the passed entity are ignored.
    this.__deletionAdapterOfUserFamilyAssociation = new EntityDeletionOrUpdateAdapter<UserFamilyAssociation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserFamilyAssociation` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFamilyAssociation value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // UPDATE OR ABORT makes a constraint conflict abort the statement instead of replacing another
    // row.
    this.__updateAdapterOfUserFamilyAssociation = new EntityDeletionOrUpdateAdapter<UserFamilyAssociation>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserFamilyAssociation` SET `id` = ?,`appUserId` = ?,`homeId` = ?,`relationType` = ?,`sort` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserFamilyAssociation value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getAppUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAppUserId());
        }
        if (value.getHomeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHomeId());
        }
        stmt.bindLong(4, value.getRelationType());
        stmt.bindLong(5, value.getSort());
        // The sixth placeholder is the WHERE id, bound from the same getter as the first. The id
        // column is rewritten with its own value, so only a row whose id already exists is
        // changed.
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
    // Placeholder 1 is homeId and placeholder 2 is appUserId, the reverse of the parameter order
    // of deleteUserFamilyAssociation.
    this.__preparedStmtOfDeleteUserFamilyAssociation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM UserFamilyAssociation WHERE homeId = ? AND appUserId=?";
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM UserFamilyAssociation";
      }
    };
  }

  @Override
  public void insertUserFamilyAssociation(final UserFamilyAssociation... userFamilyAssociation) {
    // Throws if called from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities from the varargs are written in one transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
      __insertionAdapterOfUserFamilyAssociation.insert(userFamilyAssociation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UserFamilyAssociation userFamilyAssociation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of affected rows is not returned, so deleting an entity whose id matches no row
      // changes nothing and raises no error.
      __deletionAdapterOfUserFamilyAssociation.handle(userFamilyAssociation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUserFamilyAssociationsWithoutDeal(
      final UserFamilyAssociation... userFamilyAssociation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity is updated in the same transaction, so an abort on one rolls back the updates
      // of all of them.
      __updateAdapterOfUserFamilyAssociation.handleMultiple(userFamilyAssociation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUserFamilyAssociation(final String userId, final String homeId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. The release in finally gives it back even
    // when the delete throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserFamilyAssociation.acquire();
    int _argIndex = 1;
    // Because SQL "= NULL" is never true, a null argument deletes no rows.
    if (homeId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, homeId);
    }
    _argIndex = 2;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserFamilyAssociation.release(_stmt);
    }
  }

  @Override
  public Object deleteAll(Continuation<? super Unit> continuation) {
    // The true flag runs the callable as a transaction. The caller suspends until it finishes and
    // is then resumed with Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Unit is returned before the finally block runs, so the transaction is ended and the
          // statement released before the continuation sees the result.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public UserFamilyAssociation getUserFamilyAssociations(final String userId, final String homeId,
      final int relationType) {
    // LIMIT 1 caps the result at one row. With no ORDER BY, the query does not fix which row comes
    // back when several share homeId, appUserId and relationType.
    final String _sql = "SELECT * FROM UserFamilyAssociation WHERE homeId = ? and appUserId=? and relationType=?  LIMIT 1";
    // The pooled query is sized for three arguments and is released in finally after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Example: getUserFamilyAssociations("u1", "h9", 2) binds h9 to 1, u1 to 2 and 2 to 3. A null
    // id binds NULL, which matches no row, so the method returns null.
    if (homeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, homeId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, relationType);
    __db.assertNotSuspendingTransaction();
    // The false argument skips copying the cursor, so rows are read from it directly and it is
    // closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once, before any row is read. getColumnIndexOrThrow
      // throws if the result lacks one of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "appUserId");
      final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
      final int _cursorIndexOfRelationType = CursorUtil.getColumnIndexOrThrow(_cursor, "relationType");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final UserFamilyAssociation _result;
      // moveToFirst is false on an empty result, and then the method returns null instead of
      // throwing, so callers must handle null.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpAppUserId;
        _tmpAppUserId = _cursor.getString(_cursorIndexOfAppUserId);
        final String _tmpHomeId;
        _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
        final int _tmpRelationType;
        _tmpRelationType = _cursor.getInt(_cursorIndexOfRelationType);
        final int _tmpSort;
        _tmpSort = _cursor.getInt(_cursorIndexOfSort);
        _result = new UserFamilyAssociation(_tmpId,_tmpAppUserId,_tmpHomeId,_tmpRelationType,_tmpSort);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
