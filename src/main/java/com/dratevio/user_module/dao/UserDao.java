/*
 * Persistence contract for User rows: read all, insert, update and delete.
 */
package com.dratevio.user_module.dao;

import com.dratevio.user_module.model.User;

public interface UserDao {
    User[] getAll();

    void insert(User user);

    void update(User user);

    void delete(User user);
}
