/*
 * Static Java bindings for a native MP3 encoder that keeps its settings between calls. The encoder
 * is set up with init, fed PCM samples through encode, drained into a buffer by flush and released
 * by close.
 */
package com.garbeno.yzfgwoa.audiorecorder;

public class SimpleLame {

    // Uses encoder quality 7 by default
    public static void init(int inChannel, int inSampleRate, int outChannel, int outSampleRate) {
        init(inChannel, inSampleRate, outChannel, outSampleRate, 7);
    }

    public static native void init(int in_channel, int in_sampleRate, int out_channel,
                                   int out_sampleRate, int quality);


    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();
}
