/*
 * Persistence contract for Vip rows: read all, insert, delete, and look up or delete by id.
 */
package com.dratevio.user_module.dao;

import com.dratevio.user_module.model.Vip;

public interface VipDao {
    Vip[] getAll();

    void insert(Vip vip);

    void delete(Vip vip);

    Vip findById(String id);

    void deleteById(String id);
}
