/*
 * Stores User objects in the user table through the RoomDatabase passed to the constructor. The
 * constructor builds insert, update and delete adapters once, and each binds a User's getters to
 * the numbered placeholders of its SQL. The matching DAO methods each run one adapter inside its
 * own transaction. getAll runs a pooled query over the whole table, walks the cursor row by row
 * and rebuilds each User from its seven columns into an array sized to the row count. The cursor
 * is closed and the query released in a finally block.
 */
package com.dratevio.user_module.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.dratevio.user_module.model.User;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDaoImpl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __deletionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  public UserDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that conflicts on a uniqueness constraint instead of
        // raising an error.
        return "INSERT OR REPLACE INTO `user` (`token`,`publicKey`,`cleanCount`,`totalCleanSize`,`brith`,`gender`,`username`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Placeholders 1 to 7 follow the column list above; each nullable getter is tested first,
        // so null binds SQL NULL instead of failing on unboxing.
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
        if (value.getPublicKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPublicKey());
        }
        if (value.getCleanCount() == null) {
          stmt.bindNull(3);
        } else {
          // cleanCount is an Integer widened to long for bindLong; a count of 12 is stored as 12.
          stmt.bindLong(3, value.getCleanCount());
        }
        if (value.getTotalCleanSize() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTotalCleanSize());
        }
        if (value.getBrith() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getBrith());
        }
        if (value.getGender() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGender());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUsername());
        }
      }
    };
    this.__deletionAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Only the token is bound, so deleting a User removes the stored row with that token even
        // if the object's other fields differ from it.
        return "DELETE FROM `user` WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The token fills both placeholder 1 and the WHERE key at 8, so a User with token "t1"
        // overwrites every column of the row keyed "t1"; with no such row, nothing changes and no
        // error is raised.
        return "UPDATE OR ABORT `user` SET `token` = ?,`publicKey` = ?,`cleanCount` = ?,`totalCleanSize` = ?,`brith` = ?,`gender` = ?,`username` = ? WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getToken() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getToken());
        }
        if (value.getPublicKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPublicKey());
        }
        if (value.getCleanCount() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getCleanCount());
        }
        if (value.getTotalCleanSize() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getTotalCleanSize());
        }
        if (value.getBrith() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getBrith());
        }
        if (value.getGender() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getGender());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUsername());
        }
        if (value.getToken() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getToken());
        }
      }
    };
  }

  @Override
  public void insert(User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // The statement runs inside try, so __db.endTransaction() is reached even when the adapter throws.
    try {
      __insertionAdapterOfUser.insert(user);
      // Marks the work for commit; if the adapter throws, this is skipped and endTransaction rolls
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is ignored, so deleting a User whose token
      // is absent silently does nothing.
      __deletionAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the changed-row count is dropped, so an update for an unknown token looks
      // the same as a successful one.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public User[] getAll() {
    final String _sql = "SELECT * FROM user";
    // Pooled query with zero argument slots, since the SQL has no placeholders; it is released in
    // the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once before the loop, so SELECT * column order does
      // not matter; a missing column throws.
      final int _cursorIndexOfToken = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfPublicKey = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "publicKey");
      final int _cursorIndexOfCleanCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cleanCount");
      final int _cursorIndexOfTotalCleanSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "totalCleanSize");
      final int _cursorIndexOfBrith = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "brith");
      final int _cursorIndexOfGender = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfUsername = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      // The array is sized from the row count before reading, e.g. 3 rows give length 3, filled at
      // indexes 0, 1 and 2; an empty table returns an empty array, not null.
      final User [] _result = new User[_cursor.getCount()];
      int _index = 0;
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final String _tmpPublicKey;
        _tmpPublicKey = _cursor.getString(_cursorIndexOfPublicKey);
        final Integer _tmpCleanCount;
        // isNull is tested before each numeric read, so a NULL column stays null instead of
        // depending on what getInt or getLong returns for NULL.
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
        final Long _tmpBrith;
        if (_cursor.isNull(_cursorIndexOfBrith)) {
          _tmpBrith = null;
        } else {
          _tmpBrith = _cursor.getLong(_cursorIndexOfBrith);
        }
        final String _tmpGender;
        _tmpGender = _cursor.getString(_cursorIndexOfGender);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        // Arguments must follow the User constructor's order: token, publicKey, cleanCount,
        // totalCleanSize, brith, gender, username; swapping same-typed ones such as gender and
        // username would compile but mix up the data.
        _result[_index] = new User(_tmpToken,_tmpPublicKey,_tmpCleanCount,_tmpTotalCleanSize,_tmpBrith,_tmpGender,_tmpUsername);
        _index++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
