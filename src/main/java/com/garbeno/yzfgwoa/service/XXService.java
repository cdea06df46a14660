package com.garbeno.yzfgwoa.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 即时通讯服务。Login 记下聊天账号，供建立聊天服务器连接时使用；连接状态经
 * IConnectionStatusCallback 通知绑定的界面。
 */
public class XXService extends Service {

    private final IBinder mBinder = new XXBinder();
    private IConnectionStatusCallback mConnectionStatusCallback;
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

    public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
        mConnectionStatusCallback = callback;
    }

    public void unRegisterConnectionStatusCallback() {
        mConnectionStatusCallback = null;
    }

    /**
     * 记下登录聊天服务器的账号和密码
     */
    public void Login(String account, String password) {
        mAccount = account;
        mPassword = password;
    }
}
