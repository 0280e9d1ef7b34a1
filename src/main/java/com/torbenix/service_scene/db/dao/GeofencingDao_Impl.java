/*
 * Persists Geofencing records in a SQLite table named Geofencing through Room, and reads them back
 * as Geofencing objects. The writes (insert, delete by entity, delete all, delete by id) each run
 * on the calling thread inside their own transaction. The reads either return a Flow that re-runs
 * its SELECT whenever the Geofencing table changes, or return a one-shot blocking list. The
 * constructor builds the insert and delete adapters and two reusable delete statements once, and
 * every method shares them through the same database. Every read maps columns by name into the
 * twelve-argument Geofencing constructor and turns the stored integer enable back into a Boolean.
 */
package com.torbenix.service_scene.db.dao;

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

import com.torbenix.service_scene.db.entity.Geofencing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class GeofencingDao_Impl implements GeofencingDao {
  /**
   * All statements, transactions and invalidation tracking go through this one database, so every
   * method sees the same connection pool and change notifications.
   */
  private final RoomDatabase __db;

  /**
   * Built with INSERT OR REPLACE, so a row that hits a uniqueness conflict deletes the existing
   * row and inserts the new one instead of aborting the insert.
   */
  private final EntityInsertionAdapter<Geofencing> __insertionAdapterOfGeofencing;

  /**
   * Deletes match on id alone. Every other field of the passed entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<Geofencing> __deletionAdapterOfGeofencing;

  /**
   * A single compiled statement is kept and reused across calls. It must be acquired before each
   * execution and released afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Like the delete-all statement, this is reused across calls. Its single parameter is rebound on
   * every call to deleteId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteId;

  public GeofencingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeofencing = new EntityInsertionAdapter<Geofencing>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind positions 1 to 12 used in bind() below. A new or
        // reordered column needs both places changed together, or values land in the wrong
        // columns.
        return "INSERT OR REPLACE INTO `Geofencing` (`id`,`createTime`,`distance`,`enable`,`gatewayId`,`homeId`,`name`,`sceneId`,`sceneImage`,`sceneName`,`time`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Geofencing value) {
        // Each nullable field is bound as SQL NULL when absent, so the column stores NULL rather
        // than a default value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCreateTime());
        }
        if (value.getDistance() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getDistance());
        }
        // The Boolean enable is stored as an integer: true becomes 1, false becomes 0 and null
        // becomes NULL. The reads reverse this mapping.
        final Integer _tmp;
        if (value.getEnable() == null) {
          _tmp = null;
        } else {
          _tmp = value.getEnable() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        if (value.getGatewayId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGatewayId());
        }
        if (value.getHomeId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getHomeId());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getSceneId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSceneId());
        }
        if (value.getSceneImage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getSceneImage());
        }
        if (value.getSceneName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSceneName());
        }
        if (value.getTime() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTime());
        }
        if (value.getType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getType());
        }
      }
    };
    // When the entity's id is null, NULL is bound, and in SQL `id` = NULL is never true, so that
    // entity deletes nothing.
    this.__deletionAdapterOfGeofencing = new EntityDeletionOrUpdateAdapter<Geofencing>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Geofencing` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Geofencing value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `Geofencing`";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // As with the entity delete, a null id binds NULL and matches no row.
        final String _query = "DELETE FROM `Geofencing` WHERE id =? ";
        return _query;
      }
    };
  }

  /**
   * All given entities are written in one transaction. endTransaction in the finally block commits
   * only if setTransactionSuccessful was reached, so an exception part-way through rolls back
   * every row of this call. The assert rejects calling this blocking method while the thread is
   * inside a suspending Room transaction.
   */
  @Override
  public void insert(final Geofencing... geofencing) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeofencing.insert(geofencing);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Geofencing... geofencing) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the id delete once per entity inside the surrounding transaction. An
      // entity whose id matches no row simply removes nothing.
      __deletionAdapterOfGeofencing.handleMultiple(geofencing);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * The id is bound before the transaction begins. The release in finally follows endTransaction
   * so the statement is never returned while still executing.
   */
  @Override
  public void deleteId(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteId.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteId.release(_stmt);
    }
  }

  @Override
  public Flow<List<Geofencing>> fetchGeofencing() {
    final String _sql = "SELECT * FROM `Geofencing`";
    // This query object is kept for the whole life of the Flow, because call() runs again on every
    // invalidation. It is released only in finalize below, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Geofencing"}, new Callable<List<Geofencing>>() {
      @Override
      public List<Geofencing> call() throws Exception {
        // Columns are looked up by name, so a schema missing any listed column throws here instead
        // of reading the wrong index.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
          final int _cursorIndexOfGatewayId = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayId");
          final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
          final int _cursorIndexOfSceneImage = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneImage");
          final int _cursorIndexOfSceneName = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneName");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // The list is presized from the row count. An empty table yields an empty list, never
          // null.
          final List<Geofencing> _result = new ArrayList<Geofencing>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Geofencing _item;
            final String _tmpId;
            // getString yields null for a NULL column, so the string fields can come back null.
            // The numeric fields check isNull first because getLong and getDouble cannot return
            // null.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Boolean _tmpEnable;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfEnable)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfEnable);
            }
            // A non-zero value counts as true. For example, a stored 1 or 2 gives true, 0 gives
            // false and NULL gives null.
            _tmpEnable = _tmp == null ? null : _tmp != 0;
            final String _tmpGatewayId;
            _tmpGatewayId = _cursor.getString(_cursorIndexOfGatewayId);
            final String _tmpHomeId;
            _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpSceneId;
            _tmpSceneId = _cursor.getString(_cursorIndexOfSceneId);
            final String _tmpSceneImage;
            _tmpSceneImage = _cursor.getString(_cursorIndexOfSceneImage);
            final String _tmpSceneName;
            _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            // Arguments follow the Geofencing constructor's parameter order, which differs from
            // nothing here only by convention. Reordering the entity's constructor requires
            // changing this call in all three readers.
            _item = new Geofencing(_tmpId,_tmpCreateTime,_tmpDistance,_tmpEnable,_tmpGatewayId,_tmpHomeId,_tmpName,_tmpSceneId,_tmpSceneImage,_tmpSceneName,_tmpTime,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run, even on a mapping failure, while the query
          // object stays bound for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<Geofencing>> fetchGeofencingHomeId(final String homeId) {
    final String _sql = "SELECT * FROM `Geofencing` WHERE homeId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (homeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, homeId);
    }
    // Any write to the Geofencing table re-runs this query, including writes to rows of other
    // homes, and the full filtered list is emitted again.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"Geofencing"}, new Callable<List<Geofencing>>() {
      @Override
      public List<Geofencing> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
          final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
          final int _cursorIndexOfGatewayId = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayId");
          final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
          final int _cursorIndexOfSceneImage = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneImage");
          final int _cursorIndexOfSceneName = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneName");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // With no matching home, the count is zero and an empty list is emitted.
          final List<Geofencing> _result = new ArrayList<Geofencing>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Geofencing _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final Long _tmpCreateTime;
            if (_cursor.isNull(_cursorIndexOfCreateTime)) {
              _tmpCreateTime = null;
            } else {
              _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            }
            final Double _tmpDistance;
            if (_cursor.isNull(_cursorIndexOfDistance)) {
              _tmpDistance = null;
            } else {
              _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
            }
            final Boolean _tmpEnable;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfEnable)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfEnable);
            }
            _tmpEnable = _tmp == null ? null : _tmp != 0;
            final String _tmpGatewayId;
            _tmpGatewayId = _cursor.getString(_cursorIndexOfGatewayId);
            final String _tmpHomeId;
            _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpSceneId;
            _tmpSceneId = _cursor.getString(_cursorIndexOfSceneId);
            final String _tmpSceneImage;
            _tmpSceneImage = _cursor.getString(_cursorIndexOfSceneImage);
            final String _tmpSceneName;
            _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            _item = new Geofencing(_tmpId,_tmpCreateTime,_tmpDistance,_tmpEnable,_tmpGatewayId,_tmpHomeId,_tmpName,_tmpSceneId,_tmpSceneImage,_tmpSceneName,_tmpTime,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Geofencing> localGeofencingNoFlow(final String homeId) {
    final String _sql = "SELECT * FROM `Geofencing` WHERE homeId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (homeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, homeId);
    }
    // Placed after binding but before the query, so a call from inside a suspending Room
    // transaction fails before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "enable");
      final int _cursorIndexOfGatewayId = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayId");
      final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSceneId = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneId");
      final int _cursorIndexOfSceneImage = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneImage");
      final int _cursorIndexOfSceneName = CursorUtil.getColumnIndexOrThrow(_cursor, "sceneName");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // A null or unmatched homeId produces an empty list rather than null.
      final List<Geofencing> _result = new ArrayList<Geofencing>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Geofencing _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        final Double _tmpDistance;
        if (_cursor.isNull(_cursorIndexOfDistance)) {
          _tmpDistance = null;
        } else {
          _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        }
        final Boolean _tmpEnable;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfEnable)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfEnable);
        }
        // The same integer-to-Boolean rule as the Flow readers applies: non-zero gives true and
        // NULL gives null.
        _tmpEnable = _tmp == null ? null : _tmp != 0;
        final String _tmpGatewayId;
        _tmpGatewayId = _cursor.getString(_cursorIndexOfGatewayId);
        final String _tmpHomeId;
        _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSceneId;
        _tmpSceneId = _cursor.getString(_cursorIndexOfSceneId);
        final String _tmpSceneImage;
        _tmpSceneImage = _cursor.getString(_cursorIndexOfSceneImage);
        final String _tmpSceneName;
        _tmpSceneName = _cursor.getString(_cursorIndexOfSceneName);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item = new Geofencing(_tmpId,_tmpCreateTime,_tmpDistance,_tmpEnable,_tmpGatewayId,_tmpHomeId,_tmpName,_tmpSceneId,_tmpSceneImage,_tmpSceneName,_tmpTime,_tmpType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Nothing can re-run this query, so it is released together with the cursor in finally, and
      // each call acquires a fresh one.
      _statement.release();
    }
  }
}
