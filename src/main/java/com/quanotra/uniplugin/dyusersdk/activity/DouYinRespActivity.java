/*
 * Base for the activities that receive Douyin's answers. onCreate hands the intent to the SDK,
 * which calls onResp or onErrorIntent. Each subclass names its module callback and builds its
 * result on makeResult, and answer sends it.
 */
package com.quanotra.uniplugin.dyusersdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 接收抖音返回结果，回调后关闭，不显示界面
 */
public abstract class DouYinRespActivity extends Activity implements IApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinOpenApiFactory.create(this).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * The module's callback kept for this answer.
     */
    protected abstract UniJSCallback getCallback();

    protected JSONObject makeResult(BaseResp resp, String state) {
        JSONObject result = new JSONObject();
        // finished follows the SDK's success flag, so a cancel such as errorCode -2 gives finished
        // false along with its errCode and errString.
        result.put("finished", resp.isSuccess());
        result.put("errCode", resp.errorCode);
        result.put("errString", resp.errorMsg);
        result.put("state", state);
        return result;
    }

    protected void answer(JSONObject result) {
        UniJSCallback callback = getCallback();
        // With no matching call made yet, the field is null and the answer is dropped.
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onErrorIntent(Intent intent) {
        answer(AppHelper.makeError(500, "抖音返回数据错误"));
    }
}
