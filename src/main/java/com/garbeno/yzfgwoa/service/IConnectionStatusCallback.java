package com.garbeno.yzfgwoa.service;

/**
 * 聊天服务连接状态回调
 */
public interface IConnectionStatusCallback {

    /**
     * @param connectedState 0 已连接，1 连接中，其他为断开
     * @param reason 原因
     */
    void connectionStatusChanged(int connectedState, String reason);
}
