/*
 * Builds the conversation list from the chat provider. load reads every message owned by the
 * current account, newest first, and folds them into one map per contact, which feeds a
 * SimpleAdapter. load needs the bound XXService for the account, so it does nothing until
 * onServiceConnected. After that it runs again on resume and whenever the provider reports a
 * change. conversations is the adapter's backing list and is refilled in place on each load.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.bean.PersonDao;
import com.garbeno.yzfgwoa.common.ExitApplication;
import com.garbeno.yzfgwoa.db.DatabaseHelper;
import com.garbeno.yzfgwoa.provider.ChatProvider;
import com.garbeno.yzfgwoa.service.XXService;
import com.garbeno.yzfgwoa.utils.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 内部短信主页，由主页宫格“内部短信”打开，不带参数：当前用户的会话，最新的在前，
 * 每个会话显示对方、最后一条消息和未读条数；点会话进入 ChatActivity。
 */
public class ChatMainActivity extends Activity {
    private Button back_btn;
    private ListView lv_conversation;
    private XXService mXxService;
    /**
     * Shared with the SimpleAdapter, so it is cleared and refilled rather than reassigned.
     */
    private final List<Map<String, Object>> conversations = new ArrayList<Map<String, Object>>();

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mXxService = ((XXService.XXBinder) service).getService();
            load();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mXxService = null;
        }
    };

    /** 收到新消息、消息变为已读时刷新 */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            load();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_chat_main);
        back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText("内部短信");
        lv_conversation = (ListView) findViewById(R.id.lv_conversation);
        SimpleAdapter adapter = new SimpleAdapter(this, conversations, R.layout.row_conversation,
                new String[] {"name", "unread", "time", "message"},
                new int[] {R.id.tv_name, R.id.tv_unread, R.id.tv_time, R.id.tv_message});
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String text) {
                if (view.getId() == R.id.tv_unread) {
                    // The badge is hidden when the count is 0; returning false lets SimpleAdapter
                    // still set the text itself.
                    view.setVisibility("0".equals(text) ? View.GONE : View.VISIBLE);
                }
                return false;
            }
        });
        lv_conversation.setAdapter(adapter);
        lv_conversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> c = conversations.get(position);
                Intent intent = new Intent(ChatMainActivity.this, ChatActivity.class);
                intent.putExtra("pID", (String) c.get("pID"));
                intent.putExtra("name", (String) c.get("name"));
                // The contact's account goes along so ChatActivity does not have to look it up
                // again.
                intent.putExtra("account", (String) c.get("jid"));
                startActivity(intent);
            }
        });
        // Passing true also reports changes to URIs below CONTENT_URI.
        getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true, mObserver);
        Intent mServiceIntent = new Intent(this, XXService.class);
        mServiceIntent.setAction(LoginActivity.LOGIN_ACTION);
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume this returns at once if the service is not bound yet;
        // onServiceConnected then does the load.
        load();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mObserver);
        unbindService(mServiceConnection);
        super.onDestroy();
    }

    /** 按对方账号归并当前用户的消息 */
    private void load() {
        if (mXxService == null) {
            return;
        }
        // Keeps insertion order; since rows come newest first, conversations end up ordered by
        // their latest message.
        Map<String, Map<String, Object>> byJid = new LinkedHashMap<String, Map<String, Object>>();
        DatabaseHelper helper = new DatabaseHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = getContentResolver().query(ChatProvider.CONTENT_URI, null, "owner = ?",
                new String[] {mXxService.getAccount()}, "date DESC");
        while (cursor.moveToNext()) {
            String jid = cursor.getString(cursor.getColumnIndex("jid"));
            Map<String, Object> c = byJid.get(jid);
            // The first row seen for a contact is its newest, so the name, summary and time are
            // taken from that row only.
            if (c == null) {
                c = new HashMap<String, Object>();
                List<PersonDao> person = helper.queryPersonPid(db, jid);
                c.put("jid", jid);
                // An account with no local person record shows the raw account as its name and has
                // a null pID.
                c.put("name", person.isEmpty() ? jid : person.get(0).getUserName());
                c.put("pID", person.isEmpty() ? null : person.get(0).getpID());
                String message = cursor.getString(cursor.getColumnIndex("message"));
                // Picture and voice messages are shown as short labels instead of their encoded
                // data.
                c.put("message", message.contains("<picture_YY>") ? "[图片]" : message.contains("<voice_YY>") ? "[语音]" : message);
                c.put("time", TimeUtil.getChatTime(cursor.getLong(cursor.getColumnIndex("date"))));
                c.put("unread", 0);
                byJid.put(jid, c);
            }
            // Counts only incoming unread rows: a contact with two unread received messages and
            // one sent message shows 2.
            if (cursor.getInt(cursor.getColumnIndex("from_me")) == 0 && cursor.getInt(cursor.getColumnIndex("read")) == 0) {
                c.put("unread", (Integer) c.get("unread") + 1);
            }
        }
        cursor.close();
        db.close();
        conversations.clear();
        conversations.addAll(byJid.values());
        ((SimpleAdapter) lv_conversation.getAdapter()).notifyDataSetChanged();
    }
}
