/*
 * Stores CleanRecord objects in the clean_record table through the RoomDatabase passed to the
 * constructor. The constructor builds each statement adapter once, and every adapter pairs a SQL
 * string with a bind method that copies the record's getters into numbered placeholders. insert
 * and update each run one adapter inside its own transaction. findByToken fills a pooled query,
 * reads at most one row through a cursor and rebuilds a CleanRecord from its columns, closing the
 * cursor and releasing the query in a finally block.
 */
package com.dratevio.user_module.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.dratevio.user_module.model.CleanRecord;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CleanRecordDaoImpl implements CleanRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CleanRecord> __insertionAdapterOfCleanRecord;

  private final EntityDeletionOrUpdateAdapter<CleanRecord> __deletionAdapterOfCleanRecord;

  private final EntityDeletionOrUpdateAdapter<CleanRecord> __updateAdapterOfCleanRecord;

  public CleanRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCleanRecord = new EntityInsertionAdapter<CleanRecord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that conflicts on a uniqueness constraint be replaced
        // rather than raise an error.
        return "INSERT OR REPLACE INTO `clean_record` (`token`,`cleanCount`,`totalCleanSize`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CleanRecord value) {
        // Placeholders follow the column order in the SQL above; each nullable field is checked
        // first, so a null becomes SQL NULL instead of failing when it is unboxed for bindLong.
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
        if (value.getCleanCount() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCleanCount());
        }
        if (value.getTotalCleanSize() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTotalCleanSize());
        }
      }
    };
    this.__deletionAdapterOfCleanRecord = new EntityDeletionOrUpdateAdapter<CleanRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `clean_record` WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CleanRecord value) {
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
      }
    };
    // The token is bound twice, as the new value at 1 and as the WHERE key at 4, so a record with
    // token "abc" rewrites its own row; when no row has that token, nothing changes and no error
    // is raised.
    this.__updateAdapterOfCleanRecord = new EntityDeletionOrUpdateAdapter<CleanRecord>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `clean_record` SET `token` = ?,`cleanCount` = ?,`totalCleanSize` = ? WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CleanRecord value) {
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
        if (value.getCleanCount() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getCleanCount());
        }
        if (value.getTotalCleanSize() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTotalCleanSize());
        }
        if (value.getToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getToken());
        }
      }
    };
  }

  @Override
  public void insert(CleanRecord cleanRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // The statement runs inside try, so __db.endTransaction() is reached even when the adapter throws.
    try {
      __insertionAdapterOfCleanRecord.insert(cleanRecord);
      // Reached only if the adapter returns normally; without this call endTransaction rolls the
      // work back instead of committing it.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(CleanRecord cleanRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, but the count is discarded here, so callers
      // cannot tell whether the token matched any row.
      __updateAdapterOfCleanRecord.handle(cleanRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public CleanRecord findByToken(String token) {
    final String _sql = "SELECT * FROM clean_record WHERE token= ?";
    // Takes a pooled query object with one argument slot; releasing it in the finally block
    // returns it to the pool for reuse.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null token binds SQL NULL, and token = NULL matches no row, so the lookup then returns
    // null.
    if (token == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, token);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once, so the column order of SELECT * does not matter;
      // a missing column throws.
      final int _cursorIndexOfToken = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfCleanCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cleanCount");
      final int _cursorIndexOfTotalCleanSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalCleanSize");
      final CleanRecord _result;
      // Only the first matching row is read and any further ones are ignored; no match leaves the
      // result null.
      if(_cursor.moveToFirst()) {
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final Integer _tmpCleanCount;
        // Testing isNull first keeps a NULL column as a null Integer rather than relying on what
        // getInt returns for NULL.
        if (_cursor.isNull(_cursorIndexOfCleanCount)) {
          _tmpCleanCount = null;
        } else {
          _tmpCleanCount = _cursor.getInt(_cursorIndexOfCleanCount);
        }
        final Long _tmpTotalCleanSize;
        if (_cursor.isNull(_cursorIndexOfTotalCleanSize)) {
          _tmpTotalCleanSize = null;
        } else {
          _tmpTotalCleanSize = _cursor.getLong(_cursorIndexOfTotalCleanSize);
        }
        _result = new CleanRecord(_tmpToken,_tmpCleanCount,_tmpTotalCleanSize);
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
