/*
 * The app's "scanner" library: ScanEngine.scanner(path, type) walks the folder tree under path and reports every
 * regular file once to SaveData.addFile(time, size, path, type), with its modification time in seconds and its
 * size in bytes. The types "sns" (WeChat moments cache) and "weDownloadImage" (WeChat's saved media folders) hold
 * both pictures and videos: a file whose header carries an MP4/3GP/MOV "ftyp" box is reported as "snsVideo" or
 * "weDownloadVideo", any other as "snsImage" or "weDownloadImage". Returns the bytes reported.
 */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static int isVideo(const char *path) {
    unsigned char head[8];
    FILE *f = fopen(path, "rb");
    size_t n = 0;
    if (f != NULL) {
        n = fread(head, 1, sizeof head, f);
        fclose(f);
    }
    return n == sizeof head && memcmp(head + 4, "ftyp", 4) == 0;
}

static double walk(JNIEnv *env, jobject saveData, jmethodID addFile, const char *dir, const char *type) {
    double total = 0;
    DIR *d = opendir(dir);
    struct dirent *entry;
    if (d == NULL) return 0;
    while ((entry = readdir(d)) != NULL && !(*env)->ExceptionCheck(env)) {
        char path[PATH_MAX];
        struct stat st;
        if (strcmp(entry->d_name, ".") == 0 || strcmp(entry->d_name, "..") == 0) continue;
        if (snprintf(path, sizeof path, "%s/%s", dir, entry->d_name) >= (int) sizeof path) continue;
        if (lstat(path, &st) != 0) continue;
        if (S_ISDIR(st.st_mode)) {
            total += walk(env, saveData, addFile, path, type);
        } else if (S_ISREG(st.st_mode)) {
            const char *kind = type;
            if (strcmp(type, "sns") == 0) kind = isVideo(path) ? "snsVideo" : "snsImage";
            if (strcmp(type, "weDownloadImage") == 0 && isVideo(path)) kind = "weDownloadVideo";
            jstring jpath = (*env)->NewStringUTF(env, path);
            jstring jkind = (*env)->NewStringUTF(env, kind);
            if (jpath == NULL || jkind == NULL) break;
            jint size = st.st_size > INT_MAX ? INT_MAX : (jint) st.st_size;
            (*env)->CallVoidMethod(env, saveData, addFile, (jint) st.st_mtime, size, jpath, jkind);
            (*env)->DeleteLocalRef(env, jpath);
            (*env)->DeleteLocalRef(env, jkind);
            total += size;
        }
    }
    closedir(d);
    return total;
}

JNIEXPORT jfloat JNICALL Java_com_soldator_wechatclear_ScanEngine_scanner(JNIEnv *env, jclass cls, jstring path, jstring type) {
    if (path == NULL || type == NULL) return 0;
    jclass saveDataClass = (*env)->FindClass(env, "com/soldator/wechatclear/Class/SaveData");
    if (saveDataClass == NULL) return 0;
    jmethodID init = (*env)->GetMethodID(env, saveDataClass, "<init>", "()V");
    jmethodID addFile = (*env)->GetMethodID(env, saveDataClass, "addFile", "(IILjava/lang/String;Ljava/lang/String;)V");
    if (init == NULL || addFile == NULL) return 0;
    jobject saveData = (*env)->NewObject(env, saveDataClass, init);
    if (saveData == NULL) return 0;
    const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
    const char *kind = (*env)->GetStringUTFChars(env, type, NULL);
    double total = 0;
    if (dir != NULL && kind != NULL) {
        size_t len = strlen(dir);
        char root[PATH_MAX];
        snprintf(root, sizeof root, "%s", dir);
        /* callers pass folders with and without a trailing slash */
        if (len > 1 && len < sizeof root && root[len - 1] == '/') root[len - 1] = '\0';
        total = walk(env, saveData, addFile, root, kind);
    }
    if (dir != NULL) (*env)->ReleaseStringUTFChars(env, path, dir);
    if (kind != NULL) (*env)->ReleaseStringUTFChars(env, type, kind);
    return (jfloat) total;
}
