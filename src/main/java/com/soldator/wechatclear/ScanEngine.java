package com.soldator.wechatclear;

public class ScanEngine {

    public native static float scanner(String arg1, String arg2);

    public native static int decode(String arg1, String arg2, int arg3);

    public native static int pcm2wav(String arg1, String arg2);

    static {
        // All three libraries load when the class initializes. A missing one throws
        // UnsatisfiedLinkError.
        System.loadLibrary("scanner");
        System.loadLibrary("silk_decoder");
        System.loadLibrary("pcm2wav");
    }

}
