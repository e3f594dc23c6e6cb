/*
 * Listener that receives an integer code with a message, and returns nothing.
 */
package com.dratevio.user_module.callback;

public interface StatusCallback {
    void onStatus(int code, String message);
}
