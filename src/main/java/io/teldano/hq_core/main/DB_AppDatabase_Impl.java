/*
 * Concrete database for DB.AppDatabase with a single table, SILO_TABLE, at schema version 2.
 * createOpenHelper supplies a delegate that creates, drops, validates and opens that table and
 * forwards lifecycle events to registered callbacks. createInvalidationTracker watches the same
 * table, siloDao lazily builds the one DAO over this database, and clearAllTables empties the
 * table and then compacts the file.
 */
package io.teldano.hq_core.main;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.teldano.hq_core.interfaces.SiloDao;
import io.teldano.hq_core.interfaces.SiloDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DB_AppDatabase_Impl extends DB.AppDatabase {
  /**
   * volatile so the unlocked first read in siloDao sees a fully built DAO.
   */
  private volatile SiloDao _siloDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The hash passed after the delegate must match the one written into room_master_table by
    // createAllTables, or the stored schema is treated as different.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // innerId is the auto-incremented primary key; size is the only other NOT NULL column, so
        // key and data may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SILO_TABLE` (`key` TEXT, `data` TEXT, `size` INTEGER NOT NULL, `innerId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '14ae25405bd249d1dabb2a442f10e529')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only SILO_TABLE is dropped; callbacks are then told a destructive migration took place.
        _db.execSQL("DROP TABLE IF EXISTS `SILO_TABLE`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and user callbacks run, so both can use
        // the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each column entry records type, NOT NULL flag and primary-key position; 1 marks innerId
        // as the only key column, 0 means not in the key.
        final HashMap<String, TableInfo.Column> _columnsSILO_TABLE = new HashMap<String, TableInfo.Column>(4);
        _columnsSILO_TABLE.put("key", new TableInfo.Column("key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSILO_TABLE.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSILO_TABLE.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSILO_TABLE.put("innerId", new TableInfo.Column("innerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSILO_TABLE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSILO_TABLE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSILO_TABLE = new TableInfo("SILO_TABLE", _columnsSILO_TABLE, _foreignKeysSILO_TABLE, _indicesSILO_TABLE);
        final TableInfo _existingSILO_TABLE = TableInfo.read(_db, "SILO_TABLE");
        // Any difference in columns, foreign keys or indices from what is read on disk fails
        // validation, with both descriptions in the message.
        if (! _infoSILO_TABLE.equals(_existingSILO_TABLE)) {
          return new RoomOpenHelper.ValidationResult(false, "SILO_TABLE(io.teldano.hq_core.models.SWEvent).\n"
                  + " Expected:\n" + _infoSILO_TABLE + "\n"
                  + " Found:\n" + _existingSILO_TABLE);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "14ae25405bd249d1dabb2a442f10e529", "2db712e39d35852cdc8b2a75caac34be");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration creates the helper, so the SQLite implementation is
    // chosen by whoever builds the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SILO_TABLE");
  }

  @Override
  public void clearAllTables() {
    // The work hits disk, so a call from the main thread throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SILO_TABLE`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and VACUUM shrink the file; VACUUM is
      // skipped while an outer transaction is still open, since SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  SiloDao siloDao() {
    // Double-checked lazy creation: the first caller builds the DAO under the lock, later callers
    // get the same instance without locking.
    if (_siloDao != null) {
      return _siloDao;
    } else {
      synchronized(this) {
        if(_siloDao == null) {
          _siloDao = new SiloDao_Impl(this);
        }
        return _siloDao;
      }
    }
  }
}
