/*
 * Gives static-style access to clean records by reaching the shared database through UserSession.
 * Each call first passes the context to UserSession.initDatabase, then goes through the database's
 * CleanRecordDao.
 */
package com.dratevio.user_module.pay;

import android.content.Context;

import com.dratevio.user_module.dao.CleanRecordDao;
import com.dratevio.user_module.db.UserDataBase;
import com.dratevio.user_module.model.CleanRecord;

public final class CleanRecordRepository {

    public static final CleanRecordRepository INSTANCE = new CleanRecordRepository();

    private CleanRecordRepository() {
    }

    public CleanRecord getCleanRecord(Context context, String token) {
        // Runs on every call, before the database is read.
        UserSession.INSTANCE.initDatabase(context);
        UserDataBase database = UserSession.INSTANCE.getDatabase();
        if (database != null) {
            CleanRecordDao cleanRecordDAO = database.cleanRecordDao();
            if (cleanRecordDAO != null) {
                return cleanRecordDAO.findByToken(token);
            }
        }
        // Returned when the database or DAO is null, the same as when no record matches the token.
        return null;
    }
    
    public void saveCleanRecord(Context context, CleanRecord cleanRecord) {
        UserSession.INSTANCE.initDatabase(context);
        UserDataBase database = UserSession.INSTANCE.getDatabase();
        if (database != null) {
            CleanRecordDao cleanRecordDAO = database.cleanRecordDao();
            if (cleanRecordDAO != null) {
                // Uses the DAO's update method, not an insert; nothing happens when the database
                // or DAO is null.
                cleanRecordDAO.update(cleanRecord);
            }
        }
    }
}
