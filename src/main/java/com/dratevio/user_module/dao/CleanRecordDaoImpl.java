package com.dratevio.user_module.dao;

import android.database.Cursor;

import androidx.h.a.f;
import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;

import com.dratevio.user_module.model.CleanRecord;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CleanRecordDaoImpl implements CleanRecordDao {
  private final j __db;

  private final c_2<CleanRecord> __insertionAdapterOfCleanRecord;

  private final b_2<CleanRecord> __deletionAdapterOfCleanRecord;

  private final b_2<CleanRecord> __updateAdapterOfCleanRecord;

  public CleanRecordDaoImpl(j __db) {
    this.__db = __db;
    this.__insertionAdapterOfCleanRecord = new c_2<CleanRecord>(__db) {
      @Override
      public String a() {
        // On a uniqueness conflict, REPLACE removes the clashing row and inserts this one instead
        // of failing.
        return "INSERT OR REPLACE INTO `clean_record` (`token`,`cleanCount`,`totalCleanSize`) VALUES (?,?,?)";
      }

      @Override
      public void a(f stmt, CleanRecord value) {
        // Placeholders follow column order: 1 token, 2 cleanCount, 3 totalCleanSize. A null field
        // takes the one-argument branch.
        if (value.getToken() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getToken());
        }
        if (value.getCleanCount() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getCleanCount());
        }
        if (value.getTotalCleanSize() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getTotalCleanSize());
        }
      }
    };
    this.__deletionAdapterOfCleanRecord = new b_2<CleanRecord>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `clean_record` WHERE `token` = ?";
      }

      @Override
      public void a(f stmt, CleanRecord value) {
        if (value.getToken() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getToken());
        }
      }
    };
    this.__updateAdapterOfCleanRecord = new b_2<CleanRecord>(__db) {
      @Override
      public String a() {
        // token appears twice: position 1 sets it and position 4 selects the row. Both get the
        // same value, so an update never changes the key.
        return "UPDATE OR ABORT `clean_record` SET `token` = ?,`cleanCount` = ?,`totalCleanSize` = ? WHERE `token` = ?";
      }

      @Override
      public void a(f stmt, CleanRecord value) {
        if (value.getToken() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getToken());
        }
        if (value.getCleanCount() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getCleanCount());
        }
        if (value.getTotalCleanSize() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getTotalCleanSize());
        }
        // Binds the WHERE placeholder; it must match the value bound at position 1.
        if (value.getToken() == null) {
          stmt.a(4);
        } else {
          stmt.a(4, value.getToken());
        }
      }
    };
  }

  @Override
  public void insert(CleanRecord cleanRecord) {
    __db.g();
    __db.h();
    // The statement runs inside try, so __db.i() is reached even when the adapter throws.
    try {
      __insertionAdapterOfCleanRecord.a(cleanRecord);
      __db.k();
    } finally {
      __db.i();
    }
  }

  @Override
  public void update(CleanRecord cleanRecord) {
    __db.g();
    __db.h();
    try {
      __updateAdapterOfCleanRecord.a(cleanRecord);
      __db.k();
    } finally {
      __db.i();
    }
  }

  @Override
  public CleanRecord findByToken(String token) {
    final String _sql = "SELECT * FROM clean_record WHERE token= ?";
    final m _statement = m.a(_sql, 1);
    int _argIndex = 1;
    if (token == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, token);
    }
    __db.g();
    final Cursor _cursor = androidx.room.b.c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfToken = androidx.room.b.b_2.a(_cursor, "token");
      final int _cursorIndexOfCleanCount = androidx.room.b.b_2.a(_cursor, "cleanCount");
      final int _cursorIndexOfTotalCleanSize = androidx.room.b.b_2.a(_cursor, "totalCleanSize");
      final CleanRecord _result;
      // Only the first matching row is read; no match yields null.
      if(_cursor.moveToFirst()) {
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final Integer _tmpCleanCount;
        // isNull is checked first because the field is a nullable Integer while getInt returns a
        // primitive.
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
      // Closed in finally so the cursor is released even if mapping a row throws.
      _cursor.close();
      _statement.a();
    }
  }
}
