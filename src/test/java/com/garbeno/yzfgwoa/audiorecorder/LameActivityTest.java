/*
 * Robolectric test of LameActivity, which converts a WAV file named by its tempPath extra into an
 * MP3 at its realPath and then finishes. The test writes a short 16-bit mono PCM tone, runs the
 * activity and checks the result code, the deletion of the WAV, the MP3's frame header and the
 * progress dialog. A second run on the same paths, with the WAV already gone, must end with
 * RESULT_CANCELED.
 */
package com.garbeno.yzfgwoa.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.garbeno.yzfgwoa.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** LameActivity turns a recording (WAV) into an MP3 through the native library mp3lame over Debian's LAME. */
@RunWith(RobolectricTestRunner.class)
public class LameActivityTest {

    private static LameActivity convert(File wav, File mp3) {
        LameActivity lame = Robolectric.buildActivity(LameActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LameActivity.class).putExtra("tempPath", wav.getPath()).putExtra("realPath", mp3.getPath())).setup().get();
        // The conversion ends by finishing the activity, so finishing is what the wait looks for.
        assertTrue(TestApp.waitFor(lame::isFinishing));
        return lame;
    }

    @Test
    public void aWavRecordingBecomesAnMp3AndAMissingOneGivesNoResult() throws Exception {
        TestApp.login("zhangsan", "123456");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File wav = new File(dir, "tone.wav");
        File mp3 = new File(dir, "tone.mp3");
        // Two seconds at 8000 samples per second gives 16000 samples, so 32000 data bytes and a
        // 32044-byte file with the 44-byte header.
        int samples = 2 * 8000;
        ByteBuffer data = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The canonical WAV header: the RIFF size is 36 plus the data bytes (32036), format 1 is
        // PCM, one channel, 8000 Hz, a byte rate of 8000 × 2 = 16000, a block align of 2 and 16
        // bits per sample.
        data.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at an amplitude of 8000, well within the 16-bit range.
            data.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 8000)));
        }
        try (RandomAccessFile out = new RandomAccessFile(wav, "rw")) {
            out.write(data.array());
        }

        LameActivity lame = convert(wav, mp3);
        // A result code of 100 marks a finished conversion.
        assertEquals(100, shadowOf(lame).getResultCode());
        assertFalse(wav.exists());
        byte[] encoded = Files.readAllBytes(mp3.toPath());
        assertTrue(encoded.length > 1000);
        // An MPEG audio frame starts with eleven set sync bits: all of the first byte and the top
        // three bits of the second.
        assertEquals(0xFF, encoded[0] & 0xFF);
        assertEquals(0xE0, encoded[1] & 0xE0);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog's maximum is the WAV file's length in bytes, and its progress
        // reaches that maximum once the whole file has been read.
        assertEquals(44 + 2 * samples, progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());

        // The first run deleted the WAV, so this run has no input and must report RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(convert(wav, mp3)).getResultCode());
    }
}
