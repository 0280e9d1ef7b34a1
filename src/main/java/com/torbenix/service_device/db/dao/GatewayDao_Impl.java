/*
 * Stores and reads Gateway rows in a Room-managed SQLite table named Gateway, implementing
 * GatewayDao over the RoomDatabase given to the constructor. Writes go through three prepared
 * entity adapters and one shared delete-all statement, and each write runs inside a database
 * transaction that commits only when no exception escapes. Reads come in two shapes: blocking
 * lookups that query once and release their statement at the end, and Flow lookups that Room
 * re-runs whenever the gateway table changes and that keep their bound statement until the
 * callable is finalized. Every read maps a row to the 21-argument Gateway constructor the same
 * way, passing the prodInformation text through one shared ProdInforConverter.
 */
package com.torbenix.service_device.db.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.torbenix.service_device.db.entity.Gateway;
import com.torbenix.service_device.db.entity.ProdInfor;
import com.torbenix.service_device.db.entity.ProdInforConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Silences unchecked and deprecation warnings for the whole class; the finalize overrides further
 * down override Object.finalize, which the JDK marks as deprecated.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GatewayDao_Impl implements GatewayDao {
  // The one database that every adapter, statement and query below is built against; it also owns
  // the transactions that the write methods begin and end, so all calls on this object share its
  // connection rules and threading checks.
  private final RoomDatabase __db;

  // Insert adapter used only by insertGateway; it is a shared statement, so its compiled SQL is
  // reused from call to call while it is free.
  private final EntityInsertionAdapter<Gateway> __insertionAdapterOfGateway;

  // Delete adapter used only by delete; it binds nothing but the id, so the rest of the Gateway
  // passed in has no effect on which row goes.
  private final EntityDeletionOrUpdateAdapter<Gateway> __deletionAdapterOfGateway;

  // Update adapter used only by updateGatewayDao; it rewrites all 21 columns of the row whose id
  // matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<Gateway> __updateAdapterOfGateway;

  // Statement for clearAll, compiled on first use and reused while it is not held by another call.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // One converter instance shared by both write binders and every read mapper; it turns the
  // prodInformation column's text to and from a ProdInfor, so the two directions must stay in step
  // or stored rows will not read back as written.
  private final ProdInforConverter __prodInforConverter = new ProdInforConverter();

  // Builds every adapter and the delete-all statement up front; none of them touches SQLite here,
  // since each compiles its SQL only when first acquired.
  public GatewayDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous insert adapter: createQuery supplies the SQL once, and bind fills its 21
    // placeholders from a Gateway each time a row is written.
    this.__insertionAdapterOfGateway = new EntityInsertionAdapter<Gateway>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE means a row that clashes with an existing one on a uniqueness
        // constraint, such as the id that the delete and update adapters key on, is removed and
        // the new row written in its place, so inserting a known id acts as a full overwrite.
        // Column order here fixes the placeholder numbers used in bind below.
        return "INSERT OR REPLACE INTO `Gateway` (`id`,`name`,`homeId`,`zigbeeMac`,`wifiMac`,`wifiIp`,`zdrwbz`,`imgUrl`,`defendStatus`,`alarmStatus`,`nowTime`,`createTime`,`modifyTime`,`switchTime`,`hardwareVersionNumber`,`softwareVersionNumber`,`manufacturerCode`,`gatewayPush`,`gatewayType`,`prodId`,`prodInformation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds placeholders by 1-based position in the column list above, so position 1 is id and
      // position 21 is prodInformation. Example: a Gateway with id g1 and a null name gives
      // bindString(1, g1) and bindNull(2). Adding or reordering a column means changing the SQL
      // and every index here together.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Gateway value) {
        // Each nullable text field is checked first because the framework statement's bindString
        // does not accept null; a null field becomes SQL NULL instead.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getHomeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHomeId());
        }
        if (value.getZigbeeMac() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getZigbeeMac());
        }
        if (value.getWifiMac() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWifiMac());
        }
        if (value.getWifiIp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWifiIp());
        }
        if (value.getZdrwbz() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getZdrwbz());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgUrl());
        }
        if (value.getDefendStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDefendStatus());
        }
        if (value.getAlarmStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAlarmStatus());
        }
        // The four time fields are primitive longs on Gateway, so they are bound directly with no
        // null branch and can never be stored as NULL from here.
        stmt.bindLong(11, value.getNowTime());
        stmt.bindLong(12, value.getCreateTime());
        stmt.bindLong(13, value.getModifyTime());
        stmt.bindLong(14, value.getSwitchTime());
        if (value.getHardwareVersionNumber() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHardwareVersionNumber());
        }
        if (value.getSoftwareVersionNumber() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSoftwareVersionNumber());
        }
        if (value.getManufacturerCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getManufacturerCode());
        }
        // gatewayPush is an int widened to long for binding; SQLite stores it as an INTEGER and
        // the readers below take it back with getInt.
        stmt.bindLong(18, value.getGatewayPush());
        if (value.getGatewayType() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getGatewayType());
        }
        if (value.getProdId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getProdId());
        }
        // The ProdInfor object is stored as the converter's string form; only when the converter
        // returns null does the column get SQL NULL.
        final String _tmp = __prodInforConverter.userToString(value.getProdInformation());
        if (_tmp == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp);
        }
      }
    };
    // Anonymous delete adapter whose statement removes one row by id; its bind sets only that
    // single placeholder.
    this.__deletionAdapterOfGateway = new EntityDeletionOrUpdateAdapter<Gateway>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The table name matches the quoted Gateway used by the other adapters; a Gateway whose id
        // has no row deletes nothing and raises no error.
        return "DELETE FROM `Gateway` WHERE `id` = ?";
      }

      // Binds the single id placeholder from the entity being deleted.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Gateway value) {
        // A null id binds SQL NULL, and id = NULL is never true in SQL, so deleting a Gateway with
        // a null id removes no row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Anonymous update adapter; it sets every column from the entity and picks the target row by
    // the entity's own id.
    this.__updateAdapterOfGateway = new EntityDeletionOrUpdateAdapter<Gateway>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT stops this statement when it would break a constraint, and the exception
        // then leaves updateGatewayDao before setTransactionSuccessful, so the whole batch rolls
        // back. The SQL has 22 placeholders: 21 in SET and one in WHERE.
        return "UPDATE OR ABORT `Gateway` SET `id` = ?,`name` = ?,`homeId` = ?,`zigbeeMac` = ?,`wifiMac` = ?,`wifiIp` = ?,`zdrwbz` = ?,`imgUrl` = ?,`defendStatus` = ?,`alarmStatus` = ?,`nowTime` = ?,`createTime` = ?,`modifyTime` = ?,`switchTime` = ?,`hardwareVersionNumber` = ?,`softwareVersionNumber` = ?,`manufacturerCode` = ?,`gatewayPush` = ?,`gatewayType` = ?,`prodId` = ?,`prodInformation` = ? WHERE `id` = ?";
      }

      // Positions 1 through 21 repeat the insert binder's layout exactly; position 22 is the WHERE
      // id, bound last.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Gateway value) {
        // Position 1 sets id to the entity's own id, so for the matched row the key is written
        // back unchanged. Example: id g1 binds g1 at both 1 and 22.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getHomeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHomeId());
        }
        if (value.getZigbeeMac() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getZigbeeMac());
        }
        if (value.getWifiMac() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWifiMac());
        }
        if (value.getWifiIp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getWifiIp());
        }
        if (value.getZdrwbz() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getZdrwbz());
        }
        if (value.getImgUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImgUrl());
        }
        if (value.getDefendStatus() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDefendStatus());
        }
        if (value.getAlarmStatus() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAlarmStatus());
        }
        // Same primitive-long rule as the insert binder: these time columns are always written
        // with a number, never NULL.
        stmt.bindLong(11, value.getNowTime());
        stmt.bindLong(12, value.getCreateTime());
        stmt.bindLong(13, value.getModifyTime());
        stmt.bindLong(14, value.getSwitchTime());
        if (value.getHardwareVersionNumber() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getHardwareVersionNumber());
        }
        if (value.getSoftwareVersionNumber() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSoftwareVersionNumber());
        }
        if (value.getManufacturerCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getManufacturerCode());
        }
        stmt.bindLong(18, value.getGatewayPush());
        if (value.getGatewayType() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getGatewayType());
        }
        if (value.getProdId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getProdId());
        }
        // Same conversion as on insert, so a row updated through here reads back through
        // stringToProdInformation exactly as an inserted one does.
        final String _tmp = __prodInforConverter.userToString(value.getProdInformation());
        if (_tmp == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp);
        }
        // The WHERE key comes from the same getter as position 1; a null id binds NULL, matches no
        // row, and the update silently changes nothing.
        if (value.getId() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getId());
        }
      }
    };
    // Shared statement behind clearAll; being shared, it is compiled once and handed out by
    // acquire and returned by release.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // SQLite matches table names without regard to case, so lowercase gateway names the same
        // table as the quoted Gateway in the adapters. There is no WHERE clause, so every row for
        // every home goes.
        final String _query = "DELETE FROM gateway";
        return _query;
      }
    };
  }

  // Writes one or more gateways in a single transaction: either every row lands or, if any insert
  // throws, none do.
  @Override
  public void insertGateway(final Gateway... gateways) {
    // Fails fast when called inside a suspending coroutine transaction, which this blocking call
    // cannot join; Room also rejects the transaction on the main thread unless main-thread queries
    // are allowed.
    __db.assertNotSuspendingTransaction();
    // Opening the transaction before the insert makes the whole varargs batch atomic; without it
    // each row would commit on its own and a failure midway would leave a partial set.
    __db.beginTransaction();
    try {
      // The adapter binds and runs its statement once per array element; an empty array inserts
      // nothing, and the transaction still commits with no change.
      __insertionAdapterOfGateway.insert(gateways);
      // Reached only when every insert returned normally, which is what lets endTransaction commit
      // rather than roll back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction always closes: it commits if marked successful, otherwise
      // rolls back, and the exception keeps travelling to the caller.
      __db.endTransaction();
    }
  }

  // Deletes the one row whose id equals the given gateway's id, inside its own transaction.
  @Override
  public void delete(final Gateway gateway) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the count of rows removed, but it is dropped here, so a caller cannot tell
      // from this method whether any row existed.
      __deletionAdapterOfGateway.handle(gateway);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every given gateway by id in one transaction; one constraint failure rolls back all of
  // them.
  @Override
  public void updateGatewayDao(final Gateway... gateways) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per element and sums the affected rows; that count is
      // discarded, so gateways with no matching id pass through unnoticed.
      __updateAdapterOfGateway.handleMultiple(gateways);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Kotlin suspend function as seen from Java: the Continuation carries the caller's coroutine,
  // and the Object returned is either Unit or the coroutine-suspended marker while the delete runs
  // elsewhere.
  @Override
  public Object clearAll(final Continuation<? super Unit> continuation) {
    // Passing true asks Room to run the block as a transaction on its transaction executor rather
    // than on the caller's thread; the Callable returns Unit because the Kotlin signature has no
    // result.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction begins so that the finally block always has a statement
        // to hand back, whatever happens inside the try.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows removed, which is discarded; on an
          // empty table it removes nothing and the transaction still commits.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Returning inside the try still runs the finally block, so the commit happens before
          // the caller's coroutine resumes.
          return Unit.INSTANCE;
        } finally {
          // Ends the transaction first and only then releases the statement, so the compiled
          // statement returns to the shared slot after its last use and later clearAll calls can
          // reuse it.
          __db.endTransaction();
          __preparedStmtOfClearAll.release(_stmt);
        }
      }
    }, continuation);
  }

  // Emits the first gateway whose homeId equals the argument, or null when none does, and emits
  // again after each change to the gateway table.
  @Override
  public Flow<Gateway> getHomeGateway(final String iHomeId) {
    // LIMIT 1 caps the result at one row; with no ORDER BY, when two gateways share a homeId,
    // SQLite picks which one comes first.
    final String _sql = "SELECT * FROM gateway WHERE homeId = ? LIMIT 1";
    // Takes a query object from Room's shared pool sized for one argument; it must go back through
    // release once, which for a Flow happens only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null homeId binds SQL NULL, and homeId = NULL matches no row, so such a Flow only ever
    // emits null.
    if (iHomeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iHomeId);
    }
    // The argument is bound once, out here; every re-run of the Callable reuses these same
    // bindings. The table array tells Room which writes should trigger a new query, and false
    // means each run is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"gateway"}, new Callable<Gateway>() {
      @Override
      public Gateway call() throws Exception {
        // Runs the bound query on the Room query thread that drives the Flow; false asks for the
        // live cursor rather than an in-memory copy, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run, before touching any row; a column
          // missing from SELECT * makes getColumnIndexOrThrow throw, which surfaces through the
          // Flow as an error.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
          final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
          final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
          final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
          final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
          final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
          final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
          final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
          final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
          final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
          final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
          final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
          final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
          final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
          final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
          final Gateway _result;
          // moveToFirst is false on an empty result, which is what sends an unmatched homeId to
          // the null branch below.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            // Each text column is tested for SQL NULL before reading, so a NULL cell becomes a
            // Java null field rather than whatever getString would give.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpHomeId;
            if (_cursor.isNull(_cursorIndexOfHomeId)) {
              _tmpHomeId = null;
            } else {
              _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
            }
            final String _tmpZigbeeMac;
            if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
              _tmpZigbeeMac = null;
            } else {
              _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
            }
            final String _tmpWifiMac;
            if (_cursor.isNull(_cursorIndexOfWifiMac)) {
              _tmpWifiMac = null;
            } else {
              _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
            }
            final String _tmpWifiIp;
            if (_cursor.isNull(_cursorIndexOfWifiIp)) {
              _tmpWifiIp = null;
            } else {
              _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
            }
            final String _tmpZdrwbz;
            if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
              _tmpZdrwbz = null;
            } else {
              _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
            }
            final String _tmpImgUrl;
            if (_cursor.isNull(_cursorIndexOfImgUrl)) {
              _tmpImgUrl = null;
            } else {
              _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
            }
            final String _tmpDefendStatus;
            if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
              _tmpDefendStatus = null;
            } else {
              _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
            }
            final String _tmpAlarmStatus;
            if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
              _tmpAlarmStatus = null;
            } else {
              _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
            }
            // The time columns are read with getLong and no null test, matching the primitive long
            // parameters of the Gateway constructor.
            final long _tmpNowTime;
            _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpModifyTime;
            _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
            final long _tmpSwitchTime;
            _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
            final String _tmpHardwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
              _tmpHardwareVersionNumber = null;
            } else {
              _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
            }
            final String _tmpSoftwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
              _tmpSoftwareVersionNumber = null;
            } else {
              _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
            }
            final String _tmpManufacturerCode;
            if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
              _tmpManufacturerCode = null;
            } else {
              _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
            }
            // gatewayPush is read as an int, mirroring the int the binders widen to long on write.
            final int _tmpGatewayPush;
            _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
            final String _tmpGatewayType;
            if (_cursor.isNull(_cursorIndexOfGatewayType)) {
              _tmpGatewayType = null;
            } else {
              _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
            }
            final String _tmpProdId;
            if (_cursor.isNull(_cursorIndexOfProdId)) {
              _tmpProdId = null;
            } else {
              _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
            }
            final ProdInfor _tmpProdInformation;
            final String _tmp;
            // The raw prodInformation text is read first, or null for SQL NULL, and only then
            // handed to the converter, so the converter alone decides what a missing value
            // becomes.
            if (_cursor.isNull(_cursorIndexOfProdInformation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfProdInformation);
            }
            _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
            // Arguments follow the same 21-column order the adapters write in; changing the
            // Gateway constructor means changing this call in every reader below as well.
            _result = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
          } else {
            // No matching row produces a null emission rather than an empty Flow, so collectors
            // must handle null.
            _result = null;
          }
          return _result;
        } finally {
          // Closed on every path, including when mapping throws, so each re-run leaves no open
          // cursor behind.
          _cursor.close();
        }
      }

      // The pooled query is released only when the Callable is garbage-collected, because the Flow
      // may re-run it after any later table change and so cannot give it back after one run.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits every gateway with the given homeId as a list, re-emitting the whole list after each
  // change to the gateway table.
  @Override
  public Flow<List<Gateway>> getHomeGatewayList(final String iHomeId) {
    // No LIMIT here, so all matching rows come back; with no ORDER BY their order is whatever
    // SQLite returns.
    final String _sql = "SELECT * FROM gateway WHERE homeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with the single lookup, a null homeId binds NULL and the list is always empty.
    if (iHomeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iHomeId);
    }
    // Same observation setup as getHomeGateway: one set of bindings, re-queried on every gateway
    // table change, and Room may emit an equal list again after a change to rows outside this
    // home.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"gateway"}, new Callable<List<Gateway>>() {
      @Override
      public List<Gateway> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
          final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
          final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
          final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
          final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
          final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
          final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
          final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
          final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
          final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
          final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
          final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
          final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
          final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
          final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
          // The list is pre-sized to the cursor's row count; for three matching rows it starts
          // with room for three and the loop adds exactly three.
          final List<Gateway> _result = new ArrayList<Gateway>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits every row once and stops
          // at the end; an empty result skips the loop entirely.
          while(_cursor.moveToNext()) {
            final Gateway _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpHomeId;
            if (_cursor.isNull(_cursorIndexOfHomeId)) {
              _tmpHomeId = null;
            } else {
              _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
            }
            final String _tmpZigbeeMac;
            if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
              _tmpZigbeeMac = null;
            } else {
              _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
            }
            final String _tmpWifiMac;
            if (_cursor.isNull(_cursorIndexOfWifiMac)) {
              _tmpWifiMac = null;
            } else {
              _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
            }
            final String _tmpWifiIp;
            if (_cursor.isNull(_cursorIndexOfWifiIp)) {
              _tmpWifiIp = null;
            } else {
              _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
            }
            final String _tmpZdrwbz;
            if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
              _tmpZdrwbz = null;
            } else {
              _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
            }
            final String _tmpImgUrl;
            if (_cursor.isNull(_cursorIndexOfImgUrl)) {
              _tmpImgUrl = null;
            } else {
              _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
            }
            final String _tmpDefendStatus;
            if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
              _tmpDefendStatus = null;
            } else {
              _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
            }
            final String _tmpAlarmStatus;
            if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
              _tmpAlarmStatus = null;
            } else {
              _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
            }
            final long _tmpNowTime;
            _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpModifyTime;
            _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
            final long _tmpSwitchTime;
            _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
            final String _tmpHardwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
              _tmpHardwareVersionNumber = null;
            } else {
              _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
            }
            final String _tmpSoftwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
              _tmpSoftwareVersionNumber = null;
            } else {
              _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
            }
            final String _tmpManufacturerCode;
            if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
              _tmpManufacturerCode = null;
            } else {
              _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
            }
            final int _tmpGatewayPush;
            _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
            final String _tmpGatewayType;
            if (_cursor.isNull(_cursorIndexOfGatewayType)) {
              _tmpGatewayType = null;
            } else {
              _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
            }
            final String _tmpProdId;
            if (_cursor.isNull(_cursorIndexOfProdId)) {
              _tmpProdId = null;
            } else {
              _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
            }
            final ProdInfor _tmpProdInformation;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfProdInformation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfProdInformation);
            }
            // Per-row conversion of prodInformation, done inside the loop so each Gateway gets its
            // own ProdInfor from its own row's text.
            _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
            _item = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
            // Rows are appended in cursor order, so the list keeps whatever order SQLite returned.
            _result.add(_item);
          }
          // An empty result gives an empty list, never null, unlike the single-row lookups above.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released in finalize for the same reason as in getHomeGateway: the Flow keeps the
        // statement for re-runs until the Callable is collected.
        _statement.release();
      }
    });
  }

  // Emits gateways in one home whose name contains the given text, re-queried after each change to
  // the gateway table.
  @Override
  public Flow<List<Gateway>> getHomeGatewayList(final String iHomeId, final String name) {
    // The name is wrapped as a LIKE pattern inside SQL, so it is never spliced into the query
    // text. Example: name hall gives the pattern %hall%, matching Main Hall and hallway, since
    // SQLite LIKE ignores ASCII case by default; a percent sign or underscore in the name still
    // acts as a wildcard.
    final String _sql = "SELECT * FROM gateway WHERE homeId = ? AND name like '%' || ? || '%'";
    // Pooled query sized for two arguments, homeId first and name second, matching the two
    // placeholders in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (iHomeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iHomeId);
    }
    // The second placeholder is the one inside the LIKE pattern; the index is set explicitly so
    // the name never lands in the homeId slot.
    _argIndex = 2;
    // A null name makes the concatenated pattern NULL, and LIKE NULL is never true, so the list
    // comes back empty even for a valid home.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Observes the same single table as the other Flows; both bound arguments are fixed for the
    // life of this Flow, so a new search text needs a new call.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"gateway"}, new Callable<List<Gateway>>() {
      @Override
      public List<Gateway> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
          final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
          final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
          final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
          final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
          final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
          final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
          final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
          final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
          final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
          final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
          final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
          final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
          final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
          final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
          // Pre-sized to the number of rows that passed both the homeId and the name filters.
          final List<Gateway> _result = new ArrayList<Gateway>(_cursor.getCount());
          // Walks every row that matched both conditions, mapping each in full.
          while(_cursor.moveToNext()) {
            final Gateway _item;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpHomeId;
            if (_cursor.isNull(_cursorIndexOfHomeId)) {
              _tmpHomeId = null;
            } else {
              _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
            }
            final String _tmpZigbeeMac;
            if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
              _tmpZigbeeMac = null;
            } else {
              _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
            }
            final String _tmpWifiMac;
            if (_cursor.isNull(_cursorIndexOfWifiMac)) {
              _tmpWifiMac = null;
            } else {
              _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
            }
            final String _tmpWifiIp;
            if (_cursor.isNull(_cursorIndexOfWifiIp)) {
              _tmpWifiIp = null;
            } else {
              _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
            }
            final String _tmpZdrwbz;
            if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
              _tmpZdrwbz = null;
            } else {
              _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
            }
            final String _tmpImgUrl;
            if (_cursor.isNull(_cursorIndexOfImgUrl)) {
              _tmpImgUrl = null;
            } else {
              _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
            }
            final String _tmpDefendStatus;
            if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
              _tmpDefendStatus = null;
            } else {
              _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
            }
            final String _tmpAlarmStatus;
            if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
              _tmpAlarmStatus = null;
            } else {
              _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
            }
            final long _tmpNowTime;
            _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpModifyTime;
            _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
            final long _tmpSwitchTime;
            _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
            final String _tmpHardwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
              _tmpHardwareVersionNumber = null;
            } else {
              _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
            }
            final String _tmpSoftwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
              _tmpSoftwareVersionNumber = null;
            } else {
              _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
            }
            final String _tmpManufacturerCode;
            if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
              _tmpManufacturerCode = null;
            } else {
              _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
            }
            final int _tmpGatewayPush;
            _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
            final String _tmpGatewayType;
            if (_cursor.isNull(_cursorIndexOfGatewayType)) {
              _tmpGatewayType = null;
            } else {
              _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
            }
            final String _tmpProdId;
            if (_cursor.isNull(_cursorIndexOfProdId)) {
              _tmpProdId = null;
            } else {
              _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
            }
            final ProdInfor _tmpProdInformation;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfProdInformation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfProdInformation);
            }
            // Converter step for this row's prodInformation, identical to the other readers so
            // that search results carry the same ProdInfor as the direct lookups.
            _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
            _item = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
            // Added in cursor order; the search imposes no ranking of closer name matches.
            _result.add(_item);
          }
          // An empty list means no name matched in that home, or that either argument was null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Same deferred release as the other Flow queries, tied to the Callable's finalization.
        _statement.release();
      }
    });
  }

  // Runs the same SQL, bindings and mapping as getHomeGateway, so both return an equivalent Flow
  // of the first gateway in a home, or null.
  @Override
  public Flow<Gateway> getHomeGatewayFlow(final String iHomeId) {
    // One row at most; which one is picked among several in the same home is left to SQLite, as in
    // getHomeGateway.
    final String _sql = "SELECT * FROM gateway WHERE homeId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null homeId binds NULL and yields only null emissions.
    if (iHomeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iHomeId);
    }
    // Observes the gateway table, so any write through the adapters or clearAll triggers a fresh
    // query and emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"gateway"}, new Callable<Gateway>() {
      @Override
      public Gateway call() throws Exception {
        // The query runs inside the Flow's Callable, on Room's executor rather than the
        // collector's thread.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
          final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
          final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
          final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
          final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
          final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
          final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
          final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
          final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
          final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
          final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
          final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
          final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
          final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
          final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
          final Gateway _result;
          // Empty result skips mapping and leads to the null branch.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpHomeId;
            if (_cursor.isNull(_cursorIndexOfHomeId)) {
              _tmpHomeId = null;
            } else {
              _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
            }
            final String _tmpZigbeeMac;
            if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
              _tmpZigbeeMac = null;
            } else {
              _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
            }
            final String _tmpWifiMac;
            if (_cursor.isNull(_cursorIndexOfWifiMac)) {
              _tmpWifiMac = null;
            } else {
              _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
            }
            final String _tmpWifiIp;
            if (_cursor.isNull(_cursorIndexOfWifiIp)) {
              _tmpWifiIp = null;
            } else {
              _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
            }
            final String _tmpZdrwbz;
            if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
              _tmpZdrwbz = null;
            } else {
              _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
            }
            final String _tmpImgUrl;
            if (_cursor.isNull(_cursorIndexOfImgUrl)) {
              _tmpImgUrl = null;
            } else {
              _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
            }
            final String _tmpDefendStatus;
            if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
              _tmpDefendStatus = null;
            } else {
              _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
            }
            final String _tmpAlarmStatus;
            if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
              _tmpAlarmStatus = null;
            } else {
              _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
            }
            final long _tmpNowTime;
            _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpModifyTime;
            _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
            final long _tmpSwitchTime;
            _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
            final String _tmpHardwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
              _tmpHardwareVersionNumber = null;
            } else {
              _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
            }
            final String _tmpSoftwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
              _tmpSoftwareVersionNumber = null;
            } else {
              _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
            }
            final String _tmpManufacturerCode;
            if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
              _tmpManufacturerCode = null;
            } else {
              _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
            }
            final int _tmpGatewayPush;
            _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
            final String _tmpGatewayType;
            if (_cursor.isNull(_cursorIndexOfGatewayType)) {
              _tmpGatewayType = null;
            } else {
              _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
            }
            final String _tmpProdId;
            if (_cursor.isNull(_cursorIndexOfProdId)) {
              _tmpProdId = null;
            } else {
              _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
            }
            final ProdInfor _tmpProdInformation;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfProdInformation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfProdInformation);
            }
            // Converts the stored text back to a ProdInfor exactly as the other readers do.
            _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
            _result = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
          } else {
            // Null emission when the home has no gateway, including right after clearAll empties
            // the table.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor closes in finally on each run; the statement itself outlives it until
          // finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Statement goes back to the pool only when this Callable is finalized.
        _statement.release();
      }
    });
  }

  // Blocking, one-shot form of the home lookup: it returns the first matching gateway or null, and
  // does not follow later changes.
  @Override
  public Gateway getHomeGateway2(final String iHomeId) {
    // Same SQL as the Flow home lookups, so with several gateways in one home the row returned is
    // chosen by SQLite.
    final String _sql = "SELECT * FROM gateway WHERE homeId = ? LIMIT 1";
    // This query object is released in the finally block below, right after the single read, since
    // nothing runs it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null homeId binds NULL and the method returns null.
    if (iHomeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iHomeId);
    }
    // Blocking read, so it refuses to run inside a suspending coroutine transaction; Room also
    // rejects it on the main thread unless main-thread queries are allowed.
    __db.assertNotSuspendingTransaction();
    // Runs on the caller's thread and returns a live cursor over the result; false means no
    // in-memory copy is made.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Name lookups throw if the table lacks a column the mapping expects, which is caught by
      // nothing here and reaches the caller.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
      final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
      final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
      final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
      final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
      final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
      final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
      final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
      final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
      final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
      final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
      final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
      final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
      final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
      final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
      final Gateway _result;
      // Only the first row is read; LIMIT 1 already keeps the cursor to one row at most.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpHomeId;
        if (_cursor.isNull(_cursorIndexOfHomeId)) {
          _tmpHomeId = null;
        } else {
          _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
        }
        final String _tmpZigbeeMac;
        if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
          _tmpZigbeeMac = null;
        } else {
          _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
        }
        final String _tmpWifiMac;
        if (_cursor.isNull(_cursorIndexOfWifiMac)) {
          _tmpWifiMac = null;
        } else {
          _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
        }
        final String _tmpWifiIp;
        if (_cursor.isNull(_cursorIndexOfWifiIp)) {
          _tmpWifiIp = null;
        } else {
          _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
        }
        final String _tmpZdrwbz;
        if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
          _tmpZdrwbz = null;
        } else {
          _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpDefendStatus;
        if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
          _tmpDefendStatus = null;
        } else {
          _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
        }
        final String _tmpAlarmStatus;
        if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
          _tmpAlarmStatus = null;
        } else {
          _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
        }
        final long _tmpNowTime;
        // Primitive long read with no null test, as in every other reader.
        _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        final long _tmpSwitchTime;
        _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
        final String _tmpHardwareVersionNumber;
        if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
          _tmpHardwareVersionNumber = null;
        } else {
          _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
        }
        final String _tmpSoftwareVersionNumber;
        if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
          _tmpSoftwareVersionNumber = null;
        } else {
          _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
        }
        final String _tmpManufacturerCode;
        if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
          _tmpManufacturerCode = null;
        } else {
          _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
        }
        final int _tmpGatewayPush;
        // gatewayPush read as int, the same as in the Flow readers.
        _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
        final String _tmpGatewayType;
        if (_cursor.isNull(_cursorIndexOfGatewayType)) {
          _tmpGatewayType = null;
        } else {
          _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
        }
        final String _tmpProdId;
        if (_cursor.isNull(_cursorIndexOfProdId)) {
          _tmpProdId = null;
        } else {
          _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
        }
        final ProdInfor _tmpProdInformation;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfProdInformation)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfProdInformation);
        }
        // prodInformation text, or null, is handed to the shared converter to build the ProdInfor
        // for the returned Gateway.
        _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
        _result = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
      } else {
        // No match returns null to the caller rather than throwing.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both happen on every path,
      // including when mapping throws, so the pooled query is never reused while this cursor still
      // reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking lookup of the first gateway whose zigbeeMac equals the argument, or null when none
  // matches.
  @Override
  public Gateway getLocalGatewayMac(final String zigbeeMac) {
    // Matches the MAC text exactly as stored: SQLite's = on text compares case-sensitively by
    // default, so upper- and lowercase forms of the same MAC do not match each other.
    final String _sql = "SELECT * FROM gateway WHERE zigbeeMac = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null MAC binds NULL, which equals nothing in SQL, so the method returns null.
    if (zigbeeMac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zigbeeMac);
    }
    // Same blocking-call guard as the other one-shot reads.
    __db.assertNotSuspendingTransaction();
    // Single query on the caller's thread; the result is not observed for later changes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
      final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
      final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
      final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
      final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
      final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
      final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
      final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
      final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
      final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
      final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
      final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
      final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
      final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
      final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
      final Gateway _result;
      // With LIMIT 1, this reads the lone row if present; two gateways sharing a MAC still give
      // back just one.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpHomeId;
        if (_cursor.isNull(_cursorIndexOfHomeId)) {
          _tmpHomeId = null;
        } else {
          _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
        }
        final String _tmpZigbeeMac;
        if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
          _tmpZigbeeMac = null;
        } else {
          _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
        }
        final String _tmpWifiMac;
        if (_cursor.isNull(_cursorIndexOfWifiMac)) {
          _tmpWifiMac = null;
        } else {
          _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
        }
        final String _tmpWifiIp;
        if (_cursor.isNull(_cursorIndexOfWifiIp)) {
          _tmpWifiIp = null;
        } else {
          _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
        }
        final String _tmpZdrwbz;
        if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
          _tmpZdrwbz = null;
        } else {
          _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpDefendStatus;
        if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
          _tmpDefendStatus = null;
        } else {
          _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
        }
        final String _tmpAlarmStatus;
        if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
          _tmpAlarmStatus = null;
        } else {
          _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
        }
        final long _tmpNowTime;
        // Time fields come back as stored longs with no null check.
        _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        final long _tmpSwitchTime;
        _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
        final String _tmpHardwareVersionNumber;
        if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
          _tmpHardwareVersionNumber = null;
        } else {
          _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
        }
        final String _tmpSoftwareVersionNumber;
        if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
          _tmpSoftwareVersionNumber = null;
        } else {
          _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
        }
        final String _tmpManufacturerCode;
        if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
          _tmpManufacturerCode = null;
        } else {
          _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
        }
        final int _tmpGatewayPush;
        _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
        final String _tmpGatewayType;
        if (_cursor.isNull(_cursorIndexOfGatewayType)) {
          _tmpGatewayType = null;
        } else {
          _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
        }
        final String _tmpProdId;
        if (_cursor.isNull(_cursorIndexOfProdId)) {
          _tmpProdId = null;
        } else {
          _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
        }
        final ProdInfor _tmpProdInformation;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfProdInformation)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfProdInformation);
        }
        // Same converter path for prodInformation as every other reader.
        _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
        _result = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
      } else {
        // Null when no gateway has this MAC.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released once here because this blocking query never re-runs.
      _statement.release();
    }
  }

  // Blocking lookup of one gateway by id, the same key the delete and update adapters target;
  // returns null when absent.
  @Override
  public Gateway getGateway(final String id) {
    // LIMIT 1 keeps the read to one row even if several rows were ever to share an id.
    final String _sql = "SELECT * FROM gateway WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL and always yields null, matching the delete and update adapters, which
    // also touch no row for a null id.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Guard against use inside a suspending transaction, as in the other blocking reads.
    __db.assertNotSuspendingTransaction();
    // Executes immediately on the calling thread and returns a live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
      final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
      final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
      final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
      final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
      final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
      final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
      final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
      final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
      final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
      final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
      final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
      final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
      final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
      final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
      final Gateway _result;
      // moveToFirst false means no row with this id, leading to the null result.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpHomeId;
        if (_cursor.isNull(_cursorIndexOfHomeId)) {
          _tmpHomeId = null;
        } else {
          _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
        }
        final String _tmpZigbeeMac;
        if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
          _tmpZigbeeMac = null;
        } else {
          _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
        }
        final String _tmpWifiMac;
        if (_cursor.isNull(_cursorIndexOfWifiMac)) {
          _tmpWifiMac = null;
        } else {
          _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
        }
        final String _tmpWifiIp;
        if (_cursor.isNull(_cursorIndexOfWifiIp)) {
          _tmpWifiIp = null;
        } else {
          _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
        }
        final String _tmpZdrwbz;
        if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
          _tmpZdrwbz = null;
        } else {
          _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpDefendStatus;
        if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
          _tmpDefendStatus = null;
        } else {
          _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
        }
        final String _tmpAlarmStatus;
        if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
          _tmpAlarmStatus = null;
        } else {
          _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
        }
        final long _tmpNowTime;
        // Primitive long columns read without null checks.
        _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        final long _tmpSwitchTime;
        _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
        final String _tmpHardwareVersionNumber;
        if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
          _tmpHardwareVersionNumber = null;
        } else {
          _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
        }
        final String _tmpSoftwareVersionNumber;
        if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
          _tmpSoftwareVersionNumber = null;
        } else {
          _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
        }
        final String _tmpManufacturerCode;
        if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
          _tmpManufacturerCode = null;
        } else {
          _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
        }
        final int _tmpGatewayPush;
        _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
        final String _tmpGatewayType;
        if (_cursor.isNull(_cursorIndexOfGatewayType)) {
          _tmpGatewayType = null;
        } else {
          _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
        }
        final String _tmpProdId;
        if (_cursor.isNull(_cursorIndexOfProdId)) {
          _tmpProdId = null;
        } else {
          _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
        }
        final ProdInfor _tmpProdInformation;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfProdInformation)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfProdInformation);
        }
        // The row's stored prodInformation text becomes a ProdInfor via the shared converter.
        _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
        _result = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
      } else {
        // Absence of the id is reported as null, not as an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Statement returned to the pool only after the cursor is closed, on every path.
      _statement.release();
    }
  }

  // Observable form of getGateway: emits the gateway with this id, or null, and emits again after
  // every change to the gateway table, including changes to other rows.
  @Override
  public Flow<Gateway> getGatewayFlow(final String id) {
    // Same id lookup SQL as getGateway, bound once for the whole life of this Flow.
    final String _sql = "SELECT * FROM gateway WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Null id binds NULL, so the Flow only ever emits null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Observes the gateway table; after delete removes this id the next emission is null, and
    // after a later insert with the same id it is the new row.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"gateway"}, new Callable<Gateway>() {
      @Override
      public Gateway call() throws Exception {
        // Runs on Room's query executor each time the Flow re-queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
          final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
          final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
          final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
          final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
          final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
          final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
          final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
          final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
          final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
          final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
          final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
          final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
          final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
          final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
          final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
          final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
          final Gateway _result;
          // One row at most; empty leads to a null emission.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpHomeId;
            if (_cursor.isNull(_cursorIndexOfHomeId)) {
              _tmpHomeId = null;
            } else {
              _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
            }
            final String _tmpZigbeeMac;
            if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
              _tmpZigbeeMac = null;
            } else {
              _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
            }
            final String _tmpWifiMac;
            if (_cursor.isNull(_cursorIndexOfWifiMac)) {
              _tmpWifiMac = null;
            } else {
              _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
            }
            final String _tmpWifiIp;
            if (_cursor.isNull(_cursorIndexOfWifiIp)) {
              _tmpWifiIp = null;
            } else {
              _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
            }
            final String _tmpZdrwbz;
            if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
              _tmpZdrwbz = null;
            } else {
              _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
            }
            final String _tmpImgUrl;
            if (_cursor.isNull(_cursorIndexOfImgUrl)) {
              _tmpImgUrl = null;
            } else {
              _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
            }
            final String _tmpDefendStatus;
            if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
              _tmpDefendStatus = null;
            } else {
              _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
            }
            final String _tmpAlarmStatus;
            if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
              _tmpAlarmStatus = null;
            } else {
              _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
            }
            final long _tmpNowTime;
            _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            final long _tmpModifyTime;
            _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
            final long _tmpSwitchTime;
            _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
            final String _tmpHardwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
              _tmpHardwareVersionNumber = null;
            } else {
              _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
            }
            final String _tmpSoftwareVersionNumber;
            if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
              _tmpSoftwareVersionNumber = null;
            } else {
              _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
            }
            final String _tmpManufacturerCode;
            if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
              _tmpManufacturerCode = null;
            } else {
              _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
            }
            final int _tmpGatewayPush;
            _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
            final String _tmpGatewayType;
            if (_cursor.isNull(_cursorIndexOfGatewayType)) {
              _tmpGatewayType = null;
            } else {
              _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
            }
            final String _tmpProdId;
            if (_cursor.isNull(_cursorIndexOfProdId)) {
              _tmpProdId = null;
            } else {
              _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
            }
            final ProdInfor _tmpProdInformation;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfProdInformation)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfProdInformation);
            }
            // Converts stored prodInformation text back to a ProdInfor, the same as the blocking
            // lookup by id.
            _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
            _result = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
          } else {
            // Null emission when the id is absent, for example after clearAll.
            _result = null;
          }
          return _result;
        } finally {
          // Cursor closed on each run while the pooled statement stays held for the next one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Deferred release: the statement is returned to the pool only when this Callable is
        // finalized.
        _statement.release();
      }
    });
  }

  // Runs the same SQL, bindings and mapping as getLocalGatewayMac: a blocking lookup of the first
  // gateway with the given zigbeeMac, or null.
  @Override
  public Gateway getGatewayByMac(final String zigbeeMac) {
    // Exact text match on zigbeeMac with LIMIT 1; when several rows share the MAC, SQLite picks
    // the one returned.
    final String _sql = "SELECT * FROM gateway WHERE zigbeeMac = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null MAC binds NULL and so returns null.
    if (zigbeeMac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, zigbeeMac);
    }
    // Blocking call guard, the same as in the other one-shot readers.
    __db.assertNotSuspendingTransaction();
    // Immediate query on the caller's thread, not observed afterwards.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfHomeId = CursorUtil.getColumnIndexOrThrow(_cursor, "homeId");
      final int _cursorIndexOfZigbeeMac = CursorUtil.getColumnIndexOrThrow(_cursor, "zigbeeMac");
      final int _cursorIndexOfWifiMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiMac");
      final int _cursorIndexOfWifiIp = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiIp");
      final int _cursorIndexOfZdrwbz = CursorUtil.getColumnIndexOrThrow(_cursor, "zdrwbz");
      final int _cursorIndexOfImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imgUrl");
      final int _cursorIndexOfDefendStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "defendStatus");
      final int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmStatus");
      final int _cursorIndexOfNowTime = CursorUtil.getColumnIndexOrThrow(_cursor, "nowTime");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfModifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modifyTime");
      final int _cursorIndexOfSwitchTime = CursorUtil.getColumnIndexOrThrow(_cursor, "switchTime");
      final int _cursorIndexOfHardwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "hardwareVersionNumber");
      final int _cursorIndexOfSoftwareVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "softwareVersionNumber");
      final int _cursorIndexOfManufacturerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturerCode");
      final int _cursorIndexOfGatewayPush = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayPush");
      final int _cursorIndexOfGatewayType = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayType");
      final int _cursorIndexOfProdId = CursorUtil.getColumnIndexOrThrow(_cursor, "prodId");
      final int _cursorIndexOfProdInformation = CursorUtil.getColumnIndexOrThrow(_cursor, "prodInformation");
      final Gateway _result;
      // Reads only the first and only row allowed by LIMIT 1.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpHomeId;
        if (_cursor.isNull(_cursorIndexOfHomeId)) {
          _tmpHomeId = null;
        } else {
          _tmpHomeId = _cursor.getString(_cursorIndexOfHomeId);
        }
        final String _tmpZigbeeMac;
        if (_cursor.isNull(_cursorIndexOfZigbeeMac)) {
          _tmpZigbeeMac = null;
        } else {
          _tmpZigbeeMac = _cursor.getString(_cursorIndexOfZigbeeMac);
        }
        final String _tmpWifiMac;
        if (_cursor.isNull(_cursorIndexOfWifiMac)) {
          _tmpWifiMac = null;
        } else {
          _tmpWifiMac = _cursor.getString(_cursorIndexOfWifiMac);
        }
        final String _tmpWifiIp;
        if (_cursor.isNull(_cursorIndexOfWifiIp)) {
          _tmpWifiIp = null;
        } else {
          _tmpWifiIp = _cursor.getString(_cursorIndexOfWifiIp);
        }
        final String _tmpZdrwbz;
        if (_cursor.isNull(_cursorIndexOfZdrwbz)) {
          _tmpZdrwbz = null;
        } else {
          _tmpZdrwbz = _cursor.getString(_cursorIndexOfZdrwbz);
        }
        final String _tmpImgUrl;
        if (_cursor.isNull(_cursorIndexOfImgUrl)) {
          _tmpImgUrl = null;
        } else {
          _tmpImgUrl = _cursor.getString(_cursorIndexOfImgUrl);
        }
        final String _tmpDefendStatus;
        if (_cursor.isNull(_cursorIndexOfDefendStatus)) {
          _tmpDefendStatus = null;
        } else {
          _tmpDefendStatus = _cursor.getString(_cursorIndexOfDefendStatus);
        }
        final String _tmpAlarmStatus;
        if (_cursor.isNull(_cursorIndexOfAlarmStatus)) {
          _tmpAlarmStatus = null;
        } else {
          _tmpAlarmStatus = _cursor.getString(_cursorIndexOfAlarmStatus);
        }
        final long _tmpNowTime;
        _tmpNowTime = _cursor.getLong(_cursorIndexOfNowTime);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final long _tmpModifyTime;
        _tmpModifyTime = _cursor.getLong(_cursorIndexOfModifyTime);
        final long _tmpSwitchTime;
        _tmpSwitchTime = _cursor.getLong(_cursorIndexOfSwitchTime);
        final String _tmpHardwareVersionNumber;
        if (_cursor.isNull(_cursorIndexOfHardwareVersionNumber)) {
          _tmpHardwareVersionNumber = null;
        } else {
          _tmpHardwareVersionNumber = _cursor.getString(_cursorIndexOfHardwareVersionNumber);
        }
        final String _tmpSoftwareVersionNumber;
        if (_cursor.isNull(_cursorIndexOfSoftwareVersionNumber)) {
          _tmpSoftwareVersionNumber = null;
        } else {
          _tmpSoftwareVersionNumber = _cursor.getString(_cursorIndexOfSoftwareVersionNumber);
        }
        final String _tmpManufacturerCode;
        if (_cursor.isNull(_cursorIndexOfManufacturerCode)) {
          _tmpManufacturerCode = null;
        } else {
          _tmpManufacturerCode = _cursor.getString(_cursorIndexOfManufacturerCode);
        }
        final int _tmpGatewayPush;
        // gatewayPush comes back as an int, mirroring how it was bound on write.
        _tmpGatewayPush = _cursor.getInt(_cursorIndexOfGatewayPush);
        final String _tmpGatewayType;
        if (_cursor.isNull(_cursorIndexOfGatewayType)) {
          _tmpGatewayType = null;
        } else {
          _tmpGatewayType = _cursor.getString(_cursorIndexOfGatewayType);
        }
        final String _tmpProdId;
        if (_cursor.isNull(_cursorIndexOfProdId)) {
          _tmpProdId = null;
        } else {
          _tmpProdId = _cursor.getString(_cursorIndexOfProdId);
        }
        final ProdInfor _tmpProdInformation;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfProdInformation)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfProdInformation);
        }
        // prodInformation goes through the same shared converter as every other reader, so results
        // agree with getLocalGatewayMac.
        _tmpProdInformation = __prodInforConverter.stringToProdInformation(_tmp);
        _result = new Gateway(_tmpId,_tmpName,_tmpHomeId,_tmpZigbeeMac,_tmpWifiMac,_tmpWifiIp,_tmpZdrwbz,_tmpImgUrl,_tmpDefendStatus,_tmpAlarmStatus,_tmpNowTime,_tmpCreateTime,_tmpModifyTime,_tmpSwitchTime,_tmpHardwareVersionNumber,_tmpSoftwareVersionNumber,_tmpManufacturerCode,_tmpGatewayPush,_tmpGatewayType,_tmpProdId,_tmpProdInformation);
      } else {
        // No gateway with this MAC gives null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Final release after closing the cursor returns the pooled query for reuse by later calls.
      _statement.release();
    }
  }
}
