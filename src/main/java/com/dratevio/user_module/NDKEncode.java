/*
 * Gives access to a native encode function; the static block loads the "encode" library the first
 * time the class is used.
 */
package com.dratevio.user_module;

import android.content.Context;

public class NDKEncode {
    public native static String encode(Context context);


    static {
        System.loadLibrary("encode"); //通过name load
    }
}
