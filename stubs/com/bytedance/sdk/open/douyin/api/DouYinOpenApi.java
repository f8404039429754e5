// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): sends requests to the Douyin app by intent and reads its answers
// from the intents it starts the caller's Activity with. Requests and answers travel as JSON.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;

public class DouYinOpenApi {

    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_REQUEST = "com.bytedance.sdk.open.action.REQUEST";
    public static final String EXTRA_CLIENT_KEY = "open_client_key";
    public static final String EXTRA_CALLER_PACKAGE = "open_caller_package";
    public static final String EXTRA_REQUEST = "open_request";
    public static final String EXTRA_REQUEST_TYPE = "open_request_type";
    public static final String EXTRA_RESPONSE = "open_response";
    public static final String EXTRA_RESPONSE_TYPE = "open_response_type";

    private final Activity mActivity;
    private final DouYinOpenConfig mConfig;

    public DouYinOpenApi(Activity activity, DouYinOpenConfig config) {
        mActivity = activity;
        mConfig = config;
    }

    public boolean isAppInstalled() {
        try {
            mActivity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks only that Douyin is installed, whereas the real SDK also checks that the installed
     * Douyin's version supports sharing.
     */
    public boolean isAppSupportShare() {
        return isAppInstalled();
    }

    /**
     * Also only an install check here; the real SDK also checks the version.
     */
    public boolean isAppSupportShareToPublish() {
        return isAppInstalled();
    }

    public boolean authorize(Authorization.Request request) {
        return send(request);
    }

    public boolean share(Share.Request request) {
        return send(request);
    }

    public boolean shareToContacts(ShareToContact.Request request) {
        return send(request);
    }

    private boolean send(BaseReq request) {
        if (!isAppInstalled()) {
            return false;
        }
        // The whole request goes in as one JSON string extra, where the real SDK writes its fields
        // as Bundle extras; UniHostExample.reply parses this JSON.
        Intent intent = new Intent(ACTION_REQUEST).setPackage(DOUYIN_PACKAGE)
                .putExtra(EXTRA_CLIENT_KEY, mConfig.clientKey)
                .putExtra(EXTRA_CALLER_PACKAGE, mActivity.getPackageName())
                .putExtra(EXTRA_REQUEST_TYPE, request.getClass().getName())
                .putExtra(EXTRA_REQUEST, JSON.toJSONString(request, new SerializeConfig(true)));
        try {
            mActivity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the answer that the intent carries to handler.onResp; an intent without one goes to
     * handler.onErrorIntent.
     */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        BaseResp resp;
        try {
            Class<?> type = Class.forName(intent.getStringExtra(EXTRA_RESPONSE_TYPE));
            resp = (BaseResp) JSON.parseObject(intent.getStringExtra(EXTRA_RESPONSE), type);
        } catch (Exception e) {
            handler.onErrorIntent(intent);
            return false;
        }
        handler.onResp(resp);
        return true;
    }
}
