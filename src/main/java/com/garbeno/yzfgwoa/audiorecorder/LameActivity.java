/*
 * Turns a temporary WAV recording into an MP3 file through native code, as soon as the activity is
 * created. The source and target paths come from the intent extras "tempPath" and "realPath". The
 * conversion runs on a background thread behind a horizontal progress dialog. Afterwards it
 * deletes the source file, sets result code 100 and finishes.
 */
package com.garbeno.yzfgwoa.audiorecorder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.garbeno.yzfgwoa.utils.CommonUtils;

import java.io.File;

public class LameActivity extends Activity {
    static {
        // Loads the native library before any instance exists, so getVersion and Convert are bound
        // before they are called.
        System.loadLibrary("mp3lame");
    }

    private String tempPath;
    private String realPath;
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Intent i = getIntent();
        tempPath = i.getStringExtra("tempPath");
        realPath = i.getStringExtra("realPath");
    // Conversion starts right away, so the extras must already be set when the activity starts.
    convert(null);
    }

    public void getlameversion(View v) {
        String v2 = getVersion();
        Toast.makeText(this, v2, Toast.LENGTH_SHORT).show();
    }

    public void convert(View v) {
        final String wav = tempPath;
        final String mp3 = realPath;
        // Despite its name, this File points to the WAV source, not to the MP3 target.
        final File mp3f = new File(wav);

        if (mp3f.exists()) {
            // The dialog's maximum is the source size in bytes, cast to int, so setPDProgress
            // should be given a byte position in the same range.
            int file_size = (int) mp3f.length();
            pd.setMax(file_size);
            pd.show();
            new Thread() {
                @Override
                public void run() {
                    // Runs on the worker thread, so the UI thread is not blocked while the file is
                    // encoded.
                    Convert(wav, mp3);
                  CommonUtils.deleteFile(tempPath);
                   pd.dismiss();
setResult(100);
                    LameActivity.this.finish();
                }
            }.start();
        } else {
            Log.i("Debug", "合成MP3文件不存在");
            LameActivity.this.finish();
        }
    }

    /**
     * Sets the dialog's progress in the same byte units as its maximum.
     */
    public void setPDProgress(int p) {
        pd.setProgress(p);
    }

    public native String getVersion();

    public native void Convert(String source_wav, String dest_mp3);
}
