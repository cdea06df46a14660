/*
 * Runs one conversation: it binds to XXService, shows the stored messages with this contact and
 * sends new ones through the service. Text comes from the edit box, with smileys inserted from a
 * grid. Pictures are copied into the chat image folder and sent Base64-encoded. Voice is recorded
 * on a worker thread into a WAV file, handed to LameActivity for MP3 conversion and sent when that
 * returns. The recording flag, recorder thread, wav file and voiceName link the start, stop and
 * result steps, which run in that order.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.adapter.ChatAdapter;
import com.garbeno.yzfgwoa.adapter.ExpressionAdapter;
import com.garbeno.yzfgwoa.audiorecorder.LameActivity;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.provider.ChatProvider;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.CommonUtils;
import com.garbeno.yzfgwoa.utils.FileUtils;
import com.garbeno.yzfgwoa.utils.SmileUtils;
import com.garbeno.yzfgwoa.utils.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 单人聊天。Callers pass the contact as pID and name; only some pass account, otherwise it is
 * looked up in the local address book. Shows the messages with this person and sends text with smileys,
 * pictures (<picture_YY>data@name) and voice (<voice_YY>data&secs@name, recorded as WAV, made MP3 by LameActivity).
 */
public class ChatActivity extends Activity {
    /**
     * Request codes that onActivityResult uses to tell picture picks from MP3 conversions.
     */
    private static final int PICK_PICTURE = 1;
    private static final int MAKE_MP3 = 2;
    /** 录音采样率，16 位单声道 */
    private static final int RATE = 8000;
    private Button back_btn;
    private String pID, name, account;
    private ListView lv_chat;
    private EditText et_message;
    private GridView gv_expression;
    private XXService mXxService;
    private Button btn_voice;
    /**
     * volatile so the worker thread sees the stop set on the UI thread and leaves its read loop.
     */
    private volatile boolean recording;
    /**
     * Set by startRecording and cleared by stopRecording; the voice button checks it to choose
     * which of the two to call.
     */
    private Thread recorder;
    private File wav;
    /** 录好待发的语音：秒数@名称 */
    private String voiceName;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXxService = ((XXService.XXBinder) service).getService();
            // 新消息到来时 ChatAdapter 自动重新查询
            lv_chat.setAdapter(new ChatAdapter(ChatActivity.this, getContentResolver().query(
                    ChatProvider.CONTENT_URI, null, "owner = ? AND jid = ?",
                    new String[] {mXxService.getAccount(), account}, "date"), new String[] {"message"}));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXxService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_chat);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        pID = intent.getStringExtra("pID");
        name = intent.getStringExtra("name");
        account = intent.getStringExtra("account");
        // When no account is passed, it is looked up from the local address book by pID.
        if (account == null) {
            DatabaseHelper helper = new DatabaseHelper(this);
            SQLiteDatabase db = helper.getReadableDatabase();
            account = helper.querypersonAccount(db, pID);
            db.close();
        }
        ((TextView) findViewById(R.id.top_title)).setText(name);
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        et_message = (EditText) findViewById(R.id.et_message);
        gv_expression = (GridView) findViewById(R.id.gv_expression);
        gv_expression.setAdapter(new ExpressionAdapter(this, R.layout.row_expression, SmileUtils.getNames()));
        gv_expression.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = SmileUtils.getCode((String) parent.getItemAtPosition(position));
                // Inserts at the cursor rather than appending, so the smiley lands where the user
                // is typing.
                et_message.getText().insert(et_message.getSelectionStart(), SmileUtils.getSmiledText(ChatActivity.this, code));
            }
        });
        findViewById(R.id.btn_smile).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gv_expression.setVisibility(gv_expression.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = et_message.getText().toString();
                // Blank or whitespace-only text is not sent, and the box is cleared only when
                // sending succeeds, so a failed send keeps the text for another try.
                if (text.trim().length() > 0 && send(text)) {
                    et_message.setText("");
                }
            }
        });
        findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
            }
        });
        btn_voice = (Button) findViewById(R.id.btn_voice);
        btn_voice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        Intent mServiceIntent = new Intent(this, XXService.class);
        mServiceIntent.setAction(LoginActivity.LOGIN_ACTION);
        // BIND_AUTO_CREATE starts the service if needed; the message list and sending stay
        // inactive until onServiceConnected runs.
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns false, with a toast, both when the service is not bound yet and when sendMessage
     * reports failure.
     */
    private boolean send(String message) {
        if (mXxService != null && mXxService.sendMessage(account, message)) {
            return true;
        }
        T.showShort(this, "发送失败，请检查网络");
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
                // 图片存入聊天图片目录，自己的消息从那里显示
                String name = String.valueOf(System.currentTimeMillis());
                File picture = new File(CommonUtils.getImagePathFromSD(), name + ".jpg");
                // Creates the folder on first use so the FileOutputStream below can open the file.
                picture.getParentFile().mkdirs();
                InputStream in = getContentResolver().openInputStream(data.getData());
                try {
                    FileOutputStream out = new FileOutputStream(picture);
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns no more bytes.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                send("<picture_YY>" + FileUtils.encodeBase64File(picture.getPath()) + "@" + name);
            } else if (requestCode == MAKE_MP3 && resultCode == 100) {
                send("<voice_YY>" + FileUtils.encodeBase64File(mp3(voiceName)) + "&" + voiceName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            T.showShort(this, "发送失败");
        }
    }

    private static String mp3(String name) {
        return CommonUtils.getVoicePathFromSD() + "/" + name + ".mp3";
    }

    /** 开始录音：16 位 PCM 写入 WAV 文件 */
    private void startRecording() {
        // Takes the device minimum buffer but never less than 4096 bytes, and each read asks for a
        // full buffer.
        final int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        wav = new File(CommonUtils.getVoicePathFromSD(), System.currentTimeMillis() + ".wav");
        wav.getParentFile().mkdirs();
        // Set before the thread starts so its loop runs from the first pass.
        recording = true;
        record.startRecording();
        recorder = new Thread() {
            public void run() {
                try {
                    RandomAccessFile out = new RandomAccessFile(wav, "rw");
                    try {
                        // Reserves room for the 44-byte WAV header, written after recording once
                        // the data length is known.
                        out.write(new byte[44]);
                        byte[] buffer = new byte[size];
                        while (recording) {
                            int n = record.read(buffer, 0, buffer.length);
                            if (n > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                        // data is the PCM byte count; 3 seconds gives 48000 bytes, so the RIFF
                        // size written is 36 + 48000 = 48036.
                        int data = (int) out.length() - 44;
                        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                        // Standard little-endian PCM WAV header: format 1, one channel, 8000 Hz,
                        // byte rate 16000, block align 2, 16 bits per sample.
                        head.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
                        out.seek(0);
                        out.write(head.array());
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the microphone is stopped and released even when writing the
                    // file fails.
                    record.stop();
                    record.release();
                }
            }
        };
        recorder.start();
        btn_voice.setText("停止");
    }

    /** 结束录音，交给 LameActivity 转成 MP3 */
    private void stopRecording() {
        recording = false;
        try {
            // Waits for the worker so the header is written and the file length is final before it
            // is measured and passed on.
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder = null;
        btn_voice.setText("录音");
        // Duration from the data bytes, rounded, at least one second: 24000 bytes is 1.5 s and
        // rounds to 2, and an empty recording still counts as 1.
        long secs = Math.max(1, Math.round((wav.length() - 44) / (RATE * 2.0)));
        // voiceName is seconds@time, e.g. "2@123"; it names the MP3 file and follows the & in the
        // sent message.
        voiceName = secs + "@" + System.currentTimeMillis();
        startActivityForResult(new Intent(this, LameActivity.class).putExtra("tempPath", wav.getPath())
                .putExtra("realPath", mp3(voiceName)), MAKE_MP3);
    }

    @Override
    protected void onDestroy() {
        // Stops any recording still running so the worker thread ends and releases the microphone.
        recording = false;
        unbindService(mServiceConnection);
        // The adapter exists only if the service connected, so its cursor is closed only in that
        // case.
        if (lv_chat.getAdapter() != null) {
            ((ChatAdapter) lv_chat.getAdapter()).getCursor().close();
        }
        super.onDestroy();
    }
}
