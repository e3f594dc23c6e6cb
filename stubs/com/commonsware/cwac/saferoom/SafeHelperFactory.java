/*
 * Stand-in for CWAC-SafeRoom's encrypted Room open-helper factory, SafeHelperFactory(char[] passphrase)
 * (not served; it runs on SQLCipher, whose native libraries are Android-only). It hands on to androidx.sqlite's
 * FrameworkSQLiteOpenHelperFactory, so the database file is not encrypted.
 */
package com.commonsware.cwac.saferoom;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

public class SafeHelperFactory implements SupportSQLiteOpenHelper.Factory {

    private final FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();

    /**
     * The passphrase is ignored here; SafeRoom keys the SQLCipher database with it.
     */
    public SafeHelperFactory(char[] passphrase) {
    }

    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return factory.create(configuration);
    }
}
