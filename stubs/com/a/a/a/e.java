/*
 * Stand-in for the encrypted Room open-helper factory that the app names com.a.a.a.e(char[] passphrase)
 * (SQLCipher-style; SQLCipher's native libraries are Android-only). It hands on to androidx.sqlite's
 * FrameworkSQLiteOpenHelperFactory, so the database file is not encrypted.
 */
package com.a.a.a;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class e implements SupportSQLiteOpenHelper.Factory {

    private final FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();

    public e(char[] passphrase) {
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return factory.create(configuration);
    }
}
