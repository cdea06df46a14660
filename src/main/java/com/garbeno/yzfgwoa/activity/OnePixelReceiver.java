package com.garbeno.yzfgwoa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Screen-state receiver that MainGridView.Keeplive() registers for screen off, screen on and user
 * present. It only records the screen state it is told about.
 */
public class OnePixelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("OnePixelReceiver", String.valueOf(intent.getAction()));
    }
}
