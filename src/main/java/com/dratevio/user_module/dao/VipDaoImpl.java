package com.dratevio.user_module.dao;

import android.database.Cursor;

import androidx.h.a.f;
import androidx.room.b_2;
import androidx.room.c_2;
import androidx.room.j;
import androidx.room.m;
import androidx.room.p;

import com.dratevio.user_module.model.Vip;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VipDaoImpl implements VipDao {
  private final j __db;

  private final c_2<Vip> __insertionAdapterOfVip;

  private final b_2<Vip> __deletionAdapterOfVip;

  private final b_2<Vip> __updateAdapterOfVip;

  private final p __preparedStmtOfDeleteById;

  public VipDaoImpl(j __db) {
    this.__db = __db;
    this.__insertionAdapterOfVip = new c_2<Vip>(__db) {
      @Override
      public String a() {
        // On a uniqueness conflict, REPLACE removes the clashing row and inserts this vip instead
        // of failing.
        return "INSERT OR REPLACE INTO `vip` (`id`,`expirationtime`) VALUES (?,?)";
      }

      @Override
      public void a(f stmt, Vip value) {
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
        if (value.getExpirationtime() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getExpirationtime());
        }
      }
    };
    this.__deletionAdapterOfVip = new b_2<Vip>(__db) {
      @Override
      public String a() {
        return "DELETE FROM `vip` WHERE `id` = ?";
      }

      @Override
      public void a(f stmt, Vip value) {
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfVip = new b_2<Vip>(__db) {
      @Override
      public String a() {
        // id is bound at positions 1 and 3 with the same value, so the key never changes here.
        return "UPDATE OR ABORT `vip` SET `id` = ?,`expirationtime` = ? WHERE `id` = ?";
      }

      @Override
      public void a(f stmt, Vip value) {
        if (value.getId() == null) {
          stmt.a(1);
        } else {
          stmt.a(1, value.getId());
        }
        if (value.getExpirationtime() == null) {
          stmt.a(2);
        } else {
          stmt.a(2, value.getExpirationtime());
        }
        if (value.getId() == null) {
          stmt.a(3);
        } else {
          stmt.a(3, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new p(__db) {
      @Override
      public String a() {
        // The table is written as VIP. SQLite matches table names case-insensitively, so this
        // targets the vip table.
        final String _query = "DELETE FROM VIP WHERE id= ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(Vip vip) {
    __db.g();
    __db.h();
    try {
      __insertionAdapterOfVip.a(vip);
      __db.k();
    } finally {
      __db.i();
    }
  }

  @Override
  public void delete(Vip vip) {
    __db.g();
    __db.h();
    try {
      __deletionAdapterOfVip.a(vip);
      __db.k();
    } finally {
      __db.i();
    }
  }

  @Override
  public void deleteById(String id) {
    __db.g();
    // The id is bound before execution. The statement is passed back to __preparedStmtOfDeleteById
    // in finally, even when execution throws.
    final f _stmt = __preparedStmtOfDeleteById.c();
    int _argIndex = 1;
    if (id == null) {
      _stmt.a(_argIndex);
    } else {
      _stmt.a(_argIndex, id);
    }
    __db.h();
    // The statement runs inside try, so __db.i() is reached even on failure.
    try {
      _stmt.a();
      __db.k();
    } finally {
      __db.i();
      __preparedStmtOfDeleteById.a(_stmt);
    }
  }

  @Override
  public Vip[] getAll() {
    final String _sql = "SELECT * FROM vip";
    final m _statement = m.a(_sql, 0);
    __db.g();
    final Cursor _cursor = androidx.room.b.c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.b.b_2.a(_cursor, "id");
      final int _cursorIndexOfExpirationtime = androidx.room.b.b_2.a(_cursor, "expirationtime");
      // Sized from the row count and filled in cursor order; an empty table gives an empty array.
      final Vip [] _result = new Vip[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final Long _tmpExpirationtime;
        // isNull is checked first so a NULL expiration stays null rather than becoming a primitive
        // number.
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
      // Closed in finally so the cursor is released even if mapping a row throws.
      _cursor.close();
      _statement.a();
    }
  }

  @Override
  public Vip findById(String id) {
    // Uppercase VIP still names the vip table, since SQLite table names are case-insensitive.
    final String _sql = "SELECT * FROM VIP WHERE id= ?";
    final m _statement = m.a(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    __db.g();
    final Cursor _cursor = androidx.room.b.c_2.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.b.b_2.a(_cursor, "id");
      final int _cursorIndexOfExpirationtime = androidx.room.b.b_2.a(_cursor, "expirationtime");
      final Vip _result;
      // Only the first matching row is read; no match yields null.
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
      _statement.a();
    }
  }
}
