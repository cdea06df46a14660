package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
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
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.provider.ChatProvider;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.SmileUtils;
import com.garbeno.yzfgwoa.utils.T;

/**
 * 单人聊天。Callers pass the contact as pID and name; only some pass account, otherwise it is
 * looked up in the local address book. Shows the messages with this person and sends text with smileys.
 */
public class ChatActivity extends Activity {
    private Button back_btn;
    private String pID, name, account;
    private ListView lv_chat;
    private EditText et_message;
    private GridView gv_expression;
    private XXService mXxService;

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
                if (text.trim().length() == 0) {
                    return;
                }
                if (mXxService != null && mXxService.sendMessage(account, text)) {
                    et_message.setText("");
                } else {
                    T.showShort(ChatActivity.this, "发送失败，请检查网络");
                }
            }
        });
        Intent mServiceIntent = new Intent(this, XXService.class);
        mServiceIntent.setAction(LoginActivity.LOGIN_ACTION);
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(mServiceConnection);
        if (lv_chat.getAdapter() != null) {
            ((ChatAdapter) lv_chat.getAdapter()).getCursor().close();
        }
        super.onDestroy();
    }
}
