/*
 * Stand-in for the app's native library mp3lame (libmp3lame.so), which audiorecorder.LameActivity loads:
 * a small JNI replacement that hands the encoding to Debian's LAME (libmp3lame-dev). Only the two natives
 * LameActivity calls: getVersion, and Convert, which turns a 16-bit PCM WAV file into an MP3 file and
 * reports the WAV bytes read so far through LameActivity.setPDProgress(int).
 */
#include <stdio.h>
#include <string.h>
#include <lame/lame.h>
#include "com_garbeno_yzfgwoa_audiorecorder_LameActivity.h"

JNIEXPORT jstring JNICALL Java_com_garbeno_yzfgwoa_audiorecorder_LameActivity_getVersion(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, get_lame_version());
}

static unsigned int le(const unsigned char *p, int n)
{
    unsigned int v = 0;
    while (n--) {
        v = (v << 8) | p[n];
    }
    return v;
}

JNIEXPORT void JNICALL Java_com_garbeno_yzfgwoa_audiorecorder_LameActivity_Convert(JNIEnv *env, jobject self,
        jstring source_wav, jstring dest_mp3)
{
    const char *wav_path = (*env)->GetStringUTFChars(env, source_wav, NULL);
    const char *mp3_path = (*env)->GetStringUTFChars(env, dest_mp3, NULL);
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "setPDProgress", "(I)V");
    FILE *wav = fopen(wav_path, "rb");
    FILE *mp3 = fopen(mp3_path, "wb");
    unsigned char head[8], fmt[16];
    int channels = 1, rate = 8000, done = 12;
    short pcm[8192];
    unsigned char out[8192 * 5 / 4 + 7200];
    lame_global_flags *lame = NULL;

    /* RIFF header, then chunks until "data": "fmt " gives the channels and the sample rate */
    if (wav == NULL || mp3 == NULL || fseek(wav, 12, SEEK_SET) != 0) {
        goto end;
    }
    while (fread(head, 1, 8, wav) == 8) {
        unsigned int size = le(head + 4, 4);
        done += 8;
        if (memcmp(head, "data", 4) == 0) {
            break;
        }
        if (memcmp(head, "fmt ", 4) == 0 && size >= 16 && fread(fmt, 1, 16, wav) == 16) {
            channels = le(fmt + 2, 2);
            rate = le(fmt + 4, 4);
            size -= 16;
            done += 16;
        }
        fseek(wav, size + (size & 1), SEEK_CUR);
        done += size + (size & 1);
    }
    lame = lame_init();
    lame_set_num_channels(lame, channels);
    lame_set_in_samplerate(lame, rate);
    lame_set_mode(lame, channels == 1 ? MONO : JOINT_STEREO);
    if (lame_init_params(lame) < 0) {
        goto end;
    }
    for (;;) {
        size_t samples = fread(pcm, 2 * channels, sizeof(pcm) / 2 / channels, wav);
        int n;
        if (samples == 0) {
            n = lame_encode_flush(lame, out, sizeof(out));
        } else if (channels == 1) {
            n = lame_encode_buffer(lame, pcm, NULL, (int) samples, out, sizeof(out));
        } else {
            n = lame_encode_buffer_interleaved(lame, pcm, (int) samples, out, sizeof(out));
        }
        if (n > 0) {
            fwrite(out, 1, n, mp3);
        }
        done += (int) samples * 2 * channels;
        (*env)->CallVoidMethod(env, self, progress, done);
        if (samples == 0 || n < 0) {
            break;
        }
    }
end:
    if (lame != NULL) {
        lame_close(lame);
    }
    if (wav != NULL) {
        fclose(wav);
    }
    if (mp3 != NULL) {
        fclose(mp3);
    }
    (*env)->ReleaseStringUTFChars(env, source_wav, wav_path);
    (*env)->ReleaseStringUTFChars(env, dest_mp3, mp3_path);
}
