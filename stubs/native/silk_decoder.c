/*
 * Stand-in for the SILK voice decoder library "silk_decoder" (ScanEngine.decode(silkPath, pcmPath, sampleRate)).
 * No served package decodes SILK, so the stand-in decodes nothing and reports failure (-1); the voice screen then
 * takes its own can't-play branch.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_soldator_wechatclear_ScanEngine_decode(JNIEnv *env, jclass cls, jstring in, jstring out, jint rate) {
    return -1;
}
