/*
 * Plain stand-in for Huawei AppGallery Connect's config reader (com.huawei.agconnect.config);
 * push services are not rebuilt. It reads the optional asset "agconnect-services.json" and looks
 * values up by a slash path such as "client/app_id"; without the asset or the key it gives null.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AGConnectServicesConfig {

    private final JSONObject root;

    private AGConnectServicesConfig(JSONObject root) {
        this.root = root;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject root = null;
        try {
            InputStream in = context.getAssets().open("agconnect-services.json");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                root = new JSONObject(out.toString("UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // No asset, or not JSON: every lookup gives null.
        }
        return new AGConnectServicesConfig(root);
    }

    public String getString(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!(node instanceof JSONObject)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node == null || node instanceof JSONObject ? null : String.valueOf(node);
    }
}
