/*
 * Declares three native methods. The static block loads the scanner, silk_decoder and pcm2wav
 * libraries when the class is first initialized.
 */
package com.soldator.wechatclear;

public class ScanEngine {

    public native static float scanner(String path, String type);

    public native static int decode(String silkPath, String pcmPath, int sampleRate);

    public native static int pcm2wav(String pcmPath, String wavPath);

    static {
        System.loadLibrary("scanner");
        System.loadLibrary("silk_decoder");
        System.loadLibrary("pcm2wav");
    }

}
