/*
 * Gives the share callback an interim stayInDy answer, kept alive so that Douyin's final share
 * result can still use it.
 */
package com.quanotra.uniplugin.dyusersdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanotra.uniplugin.dyusersdk.DyUserModule;

/**
 * 用户分享后留在抖音时，抖音发出的广播
 */
public class DyShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DyUserModule.shareCallback != null) {
            DyUserModule.shareCallback.invokeAndKeepAlive(DyUserModule.makeSuccess("stayInDy", true));
        }
    }
}
