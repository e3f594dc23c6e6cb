/*
 * Declares the database type that exposes three DAO accessors; UserDataBase_Impl supplies their
 * lazily created implementations and the schema.
 */
package com.dratevio.user_module.db;

import androidx.room.RoomDatabase;

import com.dratevio.user_module.dao.CleanRecordDao;
import com.dratevio.user_module.dao.UserDao;
import com.dratevio.user_module.dao.VipDao;

public abstract class UserDataBase extends RoomDatabase {
    public abstract UserDao userDao();
    public abstract VipDao vipDao();
    public abstract CleanRecordDao cleanRecordDao();
}
