/*
 * Stand-in for the app's native "encode" library (com.dratevio.user_module.NDKEncode.encode), which hands
 * back the key for the hidden server addresses. The key is not part of this source, so the stand-in
 * returns an empty key.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_dratevio_user_1module_NDKEncode_encode(JNIEnv *env, jclass cls, jobject context) {
    return (*env)->NewStringUTF(env, "");
}
