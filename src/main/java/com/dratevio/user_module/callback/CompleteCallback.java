/*
 * One-method listener with no arguments or return value, for a signal that carries no data.
 */
package com.dratevio.user_module.callback;

public interface CompleteCallback {
    void onComplete();
}
