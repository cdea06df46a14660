/*
 * Keeps one XMPP chat connection for the screens that bind to it through XXBinder. Login builds
 * and logs in a fresh connection on a worker thread, and only after that succeeds does it shut
 * down the old one and swap the new one in, so a failed attempt leaves the current connection in
 * place. Results reach the registered callback on the main thread through report. Incoming message
 * bodies and successful sends are both written through save into ChatProvider, tagged with the
 * account from the latest Login call.
 */
package com.garbeno.yzfgwoa.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.garbeno.yzfgwoa.common.StaticParam;
import com.garbeno.yzfgwoa.provider.ChatProvider;
import com.garbeno.yzfgwoa.utils.PreferenceUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jxmpp.jid.impl.JidCreate;

import java.util.Date;

/**
 * 即时通讯服务：XMPP 客户端。Login 以当前用户的账号和密码登录聊天服务器（地址取自设置 "server"，
 * host:port，host 也是 XMPP 域），结果经 IConnectionStatusCallback 通知绑定的界面（0 已连接，-1 失败）。
 * 收发的消息写入 ChatProvider。
 */
public class XXService extends Service {

    private final IBinder mBinder = new XXBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IConnectionStatusCallback mConnectionStatusCallback;
    /**
     * Volatile because the Login worker thread assigns it while other threads read it.
     */
    private volatile XMPPTCPConnection mConnection;
    private String mAccount;
    private String mPassword;

    public class XXBinder extends Binder {
        public XXService getService() {
            return XXService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if (mConnection != null) {
            // instantShutdown drops the connection without the orderly stream close.
            mConnection.instantShutdown();
        }
        super.onDestroy();
    }

    public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
        mConnectionStatusCallback = callback;
    }

    public void unRegisterConnectionStatusCallback() {
        mConnectionStatusCallback = null;
    }

    /**
     * 在后台登录聊天服务器，完成后报告连接状态
     */
    public void Login(final String account, final String password) {
        // These are stored before the thread starts, so save tags messages with this account even
        // while the login is still running or after it fails.
        mAccount = account;
        mPassword = password;
        new Thread() {
            public void run() {
                XMPPTCPConnection connection = null;
                try {
                    // The "server" setting is split on ':'. For host:port, the host serves as both
                    // XMPP domain and host. With no port part, 5222 is used. A non-numeric port
                    // throws NumberFormatException, which the catch reports as -1.
                    String[] server = PreferenceUtils.getPrefString(XXService.this, "server", StaticParam.CHAT_URL).split(":");
                    connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(account, password)
                            .setXmppDomain(server[0]).setHost(server[0])
                            .setPort(server.length > 1 ? Integer.parseInt(server[1]) : 5222)
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                            .build());
                    // 先登记收信，登录时服务器转来的离线消息也收下
                    ChatManager.getInstanceFor(connection).addIncomingListener((from, message, chat) -> {
                        // Messages with no body are not stored.
                        if (message.getBody() != null) {
                            // Stored under the sender's local part (user in user@domain) as a
                            // received message (0), with the server's delay stamp when present.
                            save(from.getLocalpart().toString(), message.getBody(), 0,
                                    DelayInformationManager.getDelayTimestamp(message));
                        }
                    });
                    // Both connect and login throw on failure, so nothing below runs and any
                    // earlier connection is kept.
                    connection.connect().login();
                    // The previous connection is closed only once the new one has logged in.
                    if (mConnection != null) {
                        mConnection.instantShutdown();
                    }
                    mConnection = connection;
                    report(0, "");
                } catch (Exception e) {
                    // The half-made connection is shut down so its incoming listener stops with
                    // it.
                    if (connection != null) {
                        connection.instantShutdown();
                    }
                    report(-1, e.toString());
                }
            }
        }.start();
    }

    /** 登录聊天服务器的账号 */
    public String getAccount() {
        return mAccount;
    }

    /**
     * 发消息给账号 account，成功则存为已发出的消息
     */
    public boolean sendMessage(String account, String message) {
        try {
            // The recipient JID is account@ the current connection's domain, e.g. user1 on domain
            // host gives user1@host. Before any successful Login, mConnection is null, and the
            // resulting exception is caught and returns false.
            ChatManager.getInstanceFor(mConnection)
                    .chatWith(JidCreate.entityBareFrom(account + "@" + mConnection.getXMPPServiceDomain()))
                    .send(message);
            // Saved only after send returns, so a send that throws is not stored.
            save(account, message, 1, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 存一条消息；发出的消息记为已读。sent 是服务器为等过收信人的消息标的发出时间，没有则记现在 */
    private void save(String jid, String message, int fromMe, Date sent) {
        ContentValues values = new ContentValues();
        values.put("date", sent != null ? sent.getTime() : System.currentTimeMillis());
        values.put("message", message);
        values.put("from_me", fromMe);
        values.put("jid", jid);
        // read reuses fromMe: sent messages (1) count as read, and received ones (0) as unread.
        values.put("read", fromMe);
        // owner is the account from the latest Login call, whether or not that login succeeded.
        values.put("owner", mAccount);
        getContentResolver().insert(ChatProvider.CONTENT_URI, values);
    }

    private void report(final int state, final String reason) {
        // Posted to the main-thread handler so the callback can touch views. The callback is read
        // when the post runs, so one unregistered in between receives nothing.
        mHandler.post(new Runnable() {
            public void run() {
                if (mConnectionStatusCallback != null) {
                    mConnectionStatusCallback.connectionStatusChanged(state, reason);
                }
            }
        });
    }
}
