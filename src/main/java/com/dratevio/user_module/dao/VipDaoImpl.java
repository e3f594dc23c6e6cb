/*
 * Stores Vip objects in the vip table through the RoomDatabase passed to the constructor. Adapters
 * built once in the constructor bind a Vip's id and expirationtime to SQL placeholders, and insert
 * and delete each run one adapter inside its own transaction. deleteById binds the id directly
 * into a single shared compiled statement instead of using an adapter. getAll and findById fill a
 * pooled query and read rows through a cursor into new Vip objects, closing the cursor and
 * releasing the query in finally.
 */
package com.dratevio.user_module.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.dratevio.user_module.model.Vip;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VipDaoImpl implements VipDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Vip> __insertionAdapterOfVip;

  private final EntityDeletionOrUpdateAdapter<Vip> __deletionAdapterOfVip;

  private final EntityDeletionOrUpdateAdapter<Vip> __updateAdapterOfVip;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public VipDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVip = new EntityInsertionAdapter<Vip>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that conflicts on a uniqueness constraint, so inserting
        // again can overwrite an earlier expirationtime.
        return "INSERT OR REPLACE INTO `vip` (`id`,`expirationtime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vip value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // A null expirationtime binds SQL NULL instead of failing when the Long is unboxed for
        // bindLong.
        if (value.getExpirationtime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getExpirationtime());
        }
      }
    };
    this.__deletionAdapterOfVip = new EntityDeletionOrUpdateAdapter<Vip>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so delete(vip) removes the stored row with that id whatever
        // expirationtime the object holds.
        return "DELETE FROM `vip` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vip value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfVip = new EntityDeletionOrUpdateAdapter<Vip>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `vip` SET `id` = ?,`expirationtime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vip value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getExpirationtime() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getExpirationtime());
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getId());
        }
      }
    };
    // One compiled DELETE is shared across calls; deleteById must acquire it and release it after
    // use so the next call can reuse it.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so VIP here names the same table as `vip` in
        // the other statements.
        final String _query = "DELETE FROM VIP WHERE id= ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Vip vip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVip.insert(vip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Vip vip) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfVip.handle(vip);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds SQL NULL, and id = NULL matches no row, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    // The statement runs inside try, so __db.endTransaction() is reached even on failure.
    try {
      // Returns the number of deleted rows, which is discarded; an unknown id deletes nothing
      // without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, in finally, so the shared statement is handed back
      // even when the delete throws.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public Vip[] getAll() {
    final String _sql = "SELECT * FROM vip";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfExpirationtime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationtime");
      // Sized from the row count before reading, e.g. 2 rows give an array of length 2; an empty
      // table yields an empty array, not null.
      final Vip [] _result = new Vip[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Long _tmpExpirationtime;
        // isNull is tested first, so a NULL expirationtime stays null rather than depending on
        // what getLong returns for NULL.
        if (_cursor.isNull(_cursorIndexOfExpirationtime)) {
          _tmpExpirationtime = null;
        } else {
          _tmpExpirationtime = _cursor.getLong(_cursorIndexOfExpirationtime);
        }
        _result[_index] = new Vip(_tmpId,_tmpExpirationtime);
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Vip findById(String id) {
    final String _sql = "SELECT * FROM VIP WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfExpirationtime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "expirationtime");
      final Vip _result;
      // Only the first matching row is read; no match, including a null id, returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Long _tmpExpirationtime;
        if (_cursor.isNull(_cursorIndexOfExpirationtime)) {
          _tmpExpirationtime = null;
        } else {
          _tmpExpirationtime = _cursor.getLong(_cursorIndexOfExpirationtime);
        }
        _result = new Vip(_tmpId,_tmpExpirationtime);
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
