/*
 * Plain stand-in for Huawei Mobile Services' push token client (com.huawei.hms.aaid); push
 * services are not rebuilt. There is no push service here, so the token is always empty.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** No push service answers here: the token is empty, whatever the app id and scope. */
    public String getToken(String appId, String scope) {
        return "";
    }
}
