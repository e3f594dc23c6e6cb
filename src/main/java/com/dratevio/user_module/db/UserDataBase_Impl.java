/*
 * Provides the concrete Room database for three tables, user, vip and clean_record, at schema
 * version 1. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and validates
 * these tables against hard-coded column specs. It then builds the SQLite helper from the factory
 * and name in the supplied configuration. createInvalidationTracker registers the same three table
 * names for change observation. clearAllTables empties every table in one transaction, then
 * checkpoints and vacuums the file. Each DAO getter lazily builds one implementation bound to this
 * database instance and reuses it on later calls.
 */
package com.dratevio.user_module.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dratevio.user_module.dao.CleanRecordDao;
import com.dratevio.user_module.dao.CleanRecordDaoImpl;
import com.dratevio.user_module.dao.UserDao;
import com.dratevio.user_module.dao.UserDaoImpl;
import com.dratevio.user_module.dao.VipDao;
import com.dratevio.user_module.dao.VipDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class UserDataBase_Impl extends UserDataBase {
  /**
   * Volatile so an instance published inside the synchronized block is visible to threads that
   * read it on the unlocked fast path; the other two DAO fields work the same way.
   */
  private volatile UserDao _userDao;

  private volatile CleanRecordDao _cleanRecordDao;

  private volatile VipDao _vipDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built with schema version 1. The first trailing string must equal the
    // identity hash that createAllTables writes to room_master_table, so the stored schema can be
    // matched on open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Removes all three tables, then tells every registered callback that a destructive
        // migration happened; mCallbacks may be null when no callbacks were added.
        db.execSQL("DROP TABLE IF EXISTS `user`");
        db.execSQL("DROP TABLE IF EXISTS `vip`");
        db.execSQL("DROP TABLE IF EXISTS `clean_record`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // token is the only NOT NULL column and the primary key, so each token has at most one
        // user row; all other columns accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`token` TEXT NOT NULL, `publicKey` TEXT, `cleanCount` INTEGER, `totalCleanSize` INTEGER, `brith` INTEGER, `gender` TEXT, `username` TEXT, PRIMARY KEY(`token`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `vip` (`id` TEXT NOT NULL, `expirationtime` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `clean_record` (`token` TEXT NOT NULL, `cleanCount` INTEGER, `totalCleanSize` INTEGER, PRIMARY KEY(`token`))");
        // room_master_table keeps a single row with id 42, and INSERT OR REPLACE overwrites that
        // row instead of adding another when tables are created again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '52cfe343d8ddaff8e95728d151229074')");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The open database is stored and the invalidation tracker initialised before any user
        // callback runs, so callbacks see a ready tracker.
        mDatabase = db;
        UserDataBase_Impl.this.internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Builds the expected TableInfo for each table and compares it with what TableInfo.read
        // finds on disk, in the order user, vip, clean_record; the first mismatch returns a failed
        // result whose message holds both descriptions.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, SQL type, NOT NULL flag and primary key position; 1 marks the
        // first key column and 0 a column outside the key.
        _columnsUser.put("token", new TableInfo.Column("token", "TEXT", true, 1, null, 1));
        _columnsUser.put("publicKey", new TableInfo.Column("publicKey", "TEXT", false, 0, null, 1));
        _columnsUser.put("cleanCount", new TableInfo.Column("cleanCount", "INTEGER", false, 0, null, 1));
        _columnsUser.put("totalCleanSize", new TableInfo.Column("totalCleanSize", "INTEGER", false, 0, null, 1));
        // This name must match the CREATE statement spelling exactly, or validation of the user
        // table fails.
        _columnsUser.put("brith", new TableInfo.Column("brith", "INTEGER", false, 0, null, 1));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, 1));
        _columnsUser.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(db, "user");
        // Equality covers columns, foreign keys and indices; here both sets are empty, so only the
        // columns can differ.
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.dratevio.user_module.model.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsVip = new HashMap<String, TableInfo.Column>(2);
        _columnsVip.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsVip.put("expirationtime", new TableInfo.Column("expirationtime", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVip = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVip = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVip = new TableInfo("vip", _columnsVip, _foreignKeysVip, _indicesVip);
        final TableInfo _existingVip = TableInfo.read(db, "vip");
        if (! _infoVip.equals(_existingVip)) {
          return new RoomOpenHelper.ValidationResult(false, "vip(com.dratevio.user_module.model.Vip).\n"
                  + " Expected:\n" + _infoVip + "\n"
                  + " Found:\n" + _existingVip);
        }
        final HashMap<String, TableInfo.Column> _columnsCleanRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsCleanRecord.put("token", new TableInfo.Column("token", "TEXT", true, 1, null, 1));
        _columnsCleanRecord.put("cleanCount", new TableInfo.Column("cleanCount", "INTEGER", false, 0, null, 1));
        _columnsCleanRecord.put("totalCleanSize", new TableInfo.Column("totalCleanSize", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCleanRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCleanRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCleanRecord = new TableInfo("clean_record", _columnsCleanRecord, _foreignKeysCleanRecord, _indicesCleanRecord);
        final TableInfo _existingCleanRecord = TableInfo.read(db, "clean_record");
        if (! _infoCleanRecord.equals(_existingCleanRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "clean_record(com.dratevio.user_module.model.CleanRecord).\n"
                  + " Expected:\n" + _infoCleanRecord + "\n"
                  + " Found:\n" + _existingCleanRecord);
        }
        // Reached only when all three tables matched their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step so that FTS sync triggers do not fire while tables
        // change.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "52cfe343d8ddaff8e95728d151229074", "6b48bdae5500af71723cdf13c297cf29");
    // The helper is named from the configuration and routes create, open and migrate events
    // through _openCallback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views exist, so both maps stay empty and only the three table names
    // are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","vip","clean_record");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and the VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together; if one throws, setTransactionSuccessful is skipped and
      // endTransaction rolls them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `vip`");
      _db.execSQL("DELETE FROM `clean_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Forces a full WAL checkpoint so deleted pages reach the main file; the result cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao userDao() {
    // Fast path without locking once the DAO exists; the same double-checked pattern is used by
    // cleanRecordDao and vipDao.
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null do not each create a DAO.
        if(_userDao == null) {
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public CleanRecordDao cleanRecordDao() {
    if (_cleanRecordDao != null) {
      return _cleanRecordDao;
    } else {
      synchronized(this) {
        if(_cleanRecordDao == null) {
          _cleanRecordDao = new CleanRecordDaoImpl(this);
        }
        return _cleanRecordDao;
      }
    }
  }

  @Override
  public VipDao vipDao() {
    if (_vipDao != null) {
      return _vipDao;
    } else {
      synchronized(this) {
        if(_vipDao == null) {
          _vipDao = new VipDaoImpl(this);
        }
        return _vipDao;
      }
    }
  }
}
