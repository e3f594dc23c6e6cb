/*
 * Persistence contract for CleanRecord rows: insert, update, and lookup of one record by token.
 */
package com.dratevio.user_module.dao;

import com.dratevio.user_module.model.CleanRecord;

public interface CleanRecordDao {
    void insert(CleanRecord cleanRecord);

    void update(CleanRecord cleanRecord);

    CleanRecord findByToken(String token);
}
