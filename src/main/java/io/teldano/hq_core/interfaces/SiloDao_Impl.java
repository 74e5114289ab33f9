/*
 * Implements SiloDao on a RoomDatabase, using prepared statements for insert, delete and clear and
 * cursor reads mapped to SWEvent. Each write runs in its own transaction that commits only once
 * setTransactionSuccessful is reached, so an exception rolls it back. Reads go through
 * DBUtil.query and close the cursor and release the pooled query in finally. Every method first
 * asserts that it is not inside a suspending transaction.
 */
package io.teldano.hq_core.interfaces;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.teldano.hq_core.models.SWEvent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"all","unchecked"})
public final class SiloDao_Impl implements SiloDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SWEvent> __insertionAdapterOfSWEvent;

  private final EntityDeletionOrUpdateAdapter<SWEvent> __deletionAdapterOfSWEvent;

  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  public SiloDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSWEvent = new EntityInsertionAdapter<SWEvent>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an innerId of 0 into NULL, so an event carrying 0 does not insert that
        // value; any other id is inserted as given, and with OR IGNORE a conflicting row is
        // skipped.
        return "INSERT OR IGNORE INTO `SILO_TABLE` (`key`,`data`,`size`,`innerId`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SWEvent value) {
        // A null key or data binds SQL NULL; size is stored from the object, although reads
        // recompute it from data.
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        if (value.data == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.data);
        }
        stmt.bindLong(3, value.size);
        stmt.bindLong(4, value.innerId);
      }
    };
    this.__deletionAdapterOfSWEvent = new EntityDeletionOrUpdateAdapter<SWEvent>(__db) {
      @Override
      public String createQuery() {
        // Deletes match innerId only, so an event read back with its id removes that row whatever
        // its other fields hold.
        return "DELETE FROM `SILO_TABLE` WHERE `innerId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SWEvent value) {
        stmt.bindLong(1, value.innerId);
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SILO_TABLE";
        return _query;
      }
    };
  }

  @Override
  public long put(final SWEvent swEvent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row.
      long _result = __insertionAdapterOfSWEvent.insertAndReturnId(swEvent);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> put(final List<SWEvent> swEvents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one id per input event, in input order, with -1 for skipped rows; the whole batch
      // shares one transaction, so an exception inserts none of it.
      List<Long> _result = __insertionAdapterOfSWEvent.insertAndReturnIdsList(swEvents);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int remove(final List<SWEvent> swEvents) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple sums the affected row counts, so an event whose innerId is already gone
      // adds 0.
      _total +=__deletionAdapterOfSWEvent.handleMultiple(swEvents);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released after endTransaction,
    // so it can be reused by later calls.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public List<SWEvent> getAll(final int limit) {
    // LENGTH of data cast to blob counts bytes of the stored text rather than characters, so a
    // string with multi-byte characters reports more than its length.
    final String _sql = "SELECT `key`, data, LENGTH(cast(data as blob)) size, innerId FROM SILO_TABLE ORDER BY `key` LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A limit of 0 returns no rows, and SQLite treats a negative limit as no limit.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "innerId");
      // The list is presized from the cursor's row count.
      final List<SWEvent> _result = new ArrayList<SWEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SWEvent _item;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfInnerId);
        _item = new SWEvent(_tmpKey,_tmpData,_tmpSize,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SWEvent> getAll(final int offset, final int limit) {
    final String _sql = "SELECT `key`, data, LENGTH(cast(data as blob)) size, innerId FROM SILO_TABLE ORDER BY `key` LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // LIMIT is bound first and OFFSET second to match the placeholder order, although the
    // parameters arrive as offset then limit; for example, getAll(20, 10) returns rows 21 to 30 by
    // key.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInnerId = CursorUtil.getColumnIndexOrThrow(_cursor, "innerId");
      final List<SWEvent> _result = new ArrayList<SWEvent>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SWEvent _item;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpData;
        _tmpData = _cursor.getString(_cursorIndexOfData);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfInnerId);
        _item = new SWEvent(_tmpKey,_tmpData,_tmpSize,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT count(*) FROM SILO_TABLE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row, so the 0 fallback only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
