/*
 * Listener that receives a success flag and a message, and returns nothing.
 */
package com.dratevio.user_module.callback;

public interface ResultCallback {
    void onResult(boolean isSuccess, String message);
}
