/*
 * Splash screen that asks for storage, camera, microphone and phone-state permissions through
 * AndPermission when it opens; once they are granted it opens LoginActivity and finishes. On
 * denial it shows a toast and the library's settings dialog under REQUEST_CODE_SETTING, and coming
 * back from settings through onActivityResult repeats the request, so the screen loops until the
 * permissions are granted.
 */
package com.garbeno.yzfgwoa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.Toast;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;
import com.garbeno.yzfgwoa.R;
import com.garbeno.yzfgwoa.common.ExitApplication;

import java.util.List;

public class SplashActivity extends Activity {

    private Context mContext;


    /**
     * The two codes tell the permission callback apart from the return from the settings screen.
     */
    private static final int REQUEST_CODE_PERMISSION = 100;
    private static final int REQUEST_CODE_SETTING = 300;


    /**
     * A raw permission name passed together with the library's permission groups.
     */
    String[] mPermissionsArrays = {"android.permission.READ_PHONE_STATE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_splash);
        mContext = this;

        requestAppPermissions();
    }

    private void requestAppPermissions() {
        // mContext is set in onCreate before this is first called.
        AndPermission.with(mContext)
                .requestCode(REQUEST_CODE_PERMISSION)
                .permission(Permission.STORAGE, Permission.CAMERA, Permission.MICROPHONE, mPermissionsArrays)
                .callback(permissionListener)
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING) {
            // 从设置页返回后重新检查权限。
            requestAppPermissions();
        }
    }

    /**
     * 回调监听。
     */
    public PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            // Only a result for REQUEST_CODE_PERMISSION leads on to login.
            if (requestCode == REQUEST_CODE_PERMISSION) {
                //当所有的权限都允许了就自动执行以下代码
                startActivity(new Intent(mContext, LoginActivity.class));
                finish();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // The settings dialog is shown for permissions always denied whatever the request
            // code, and otherwise only for REQUEST_CODE_PERMISSION.
            if (requestCode == REQUEST_CODE_PERMISSION) {
                //失败的提示
                Toast.makeText(mContext, "失败提示", Toast.LENGTH_SHORT).show();
            }
            // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
            if (AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions)) {
                // 用默认的提示语。
                AndPermission.defaultSettingDialog(SplashActivity.this, REQUEST_CODE_SETTING).show();
            } else if (requestCode == REQUEST_CODE_PERMISSION) {
                // 未永久拒绝时也提示到设置中授权，返回后重新检查。
                AndPermission.defaultSettingDialog(SplashActivity.this, REQUEST_CODE_SETTING).show();
            }
        }
    };

}
