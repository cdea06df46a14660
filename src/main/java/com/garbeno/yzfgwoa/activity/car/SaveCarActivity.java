package com.garbeno.yzfgwoa.activity.car;

/**
 * 用车申请，由“我的用车”添加按钮打开，不带参数：the leader form without the leader pick, so the
 * server hands the request to the applicant's department head.
 */
public class SaveCarActivity extends SaveCarLeaderActivity {
    @Override
    protected boolean pickLeader() {
        return false;
    }
}
