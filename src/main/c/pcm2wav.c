/*
 * The app's "pcm2wav" library: ScanEngine.pcm2wav(pcmPath, wavPath) wraps the raw PCM that ScanEngine.decode
 * writes for a voice message (16-bit little-endian, mono, 24000 Hz) in a WAV header so that MediaPlayer can play
 * it. Returns 0 on success and -1 when a file cannot be read or written.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

#define SAMPLE_RATE 24000
#define CHANNELS 1
#define BITS 16

static void le32(unsigned char *p, uint32_t v) {
    p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

static void le16(unsigned char *p, uint16_t v) {
    p[0] = v & 0xff; p[1] = (v >> 8) & 0xff;
}

static int convert(const char *pcmPath, const char *wavPath) {
    FILE *in = fopen(pcmPath, "rb");
    if (in == NULL) return -1;
    if (fseek(in, 0, SEEK_END) != 0) { fclose(in); return -1; }
    long dataSize = ftell(in);
    rewind(in);
    FILE *out = fopen(wavPath, "wb");
    if (dataSize < 0 || out == NULL) { fclose(in); if (out) fclose(out); return -1; }
    unsigned char h[44] = "RIFF....WAVEfmt ";
    le32(h + 4, (uint32_t) (36 + dataSize));
    le32(h + 16, 16);
    le16(h + 20, 1);
    le16(h + 22, CHANNELS);
    le32(h + 24, SAMPLE_RATE);
    le32(h + 28, SAMPLE_RATE * CHANNELS * BITS / 8);
    le16(h + 32, CHANNELS * BITS / 8);
    le16(h + 34, BITS);
    h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
    le32(h + 40, (uint32_t) dataSize);
    int rc = fwrite(h, 1, sizeof h, out) == sizeof h ? 0 : -1;
    unsigned char buf[8192];
    size_t n;
    while (rc == 0 && (n = fread(buf, 1, sizeof buf, in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) rc = -1;
    }
    fclose(in);
    if (fclose(out) != 0) rc = -1;
    return rc;
}

JNIEXPORT jint JNICALL Java_com_soldator_wechatclear_ScanEngine_pcm2wav(JNIEnv *env, jclass cls, jstring pcm, jstring wav) {
    if (pcm == NULL || wav == NULL) return -1;
    const char *pcmPath = (*env)->GetStringUTFChars(env, pcm, NULL);
    const char *wavPath = (*env)->GetStringUTFChars(env, wav, NULL);
    int rc = (pcmPath != NULL && wavPath != NULL) ? convert(pcmPath, wavPath) : -1;
    if (pcmPath != NULL) (*env)->ReleaseStringUTFChars(env, pcm, pcmPath);
    if (wavPath != NULL) (*env)->ReleaseStringUTFChars(env, wav, wavPath);
    return rc;
}
