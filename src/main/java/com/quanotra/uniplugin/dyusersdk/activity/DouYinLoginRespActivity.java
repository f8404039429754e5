/*
 * Answers the login callback with Douyin's authorization result: the common fields from makeResult
 * plus authCode and grantedPermissions.
 */
package com.quanotra.uniplugin.dyusersdk.activity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.quanotra.uniplugin.dyusersdk.DyUserModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 抖音授权结果
 */
public class DouYinLoginRespActivity extends DouYinRespActivity {

    @Override
    protected UniJSCallback getCallback() {
        return DyUserModule.loginCallback;
    }

    @Override
    public void onResp(BaseResp resp) {
        Authorization.Response response = (Authorization.Response) resp;
        // state comes back from the login request, as DouyinJobsTest checks with s1.
        JSONObject result = makeResult(resp, response.state);
        result.put("authCode", response.authCode);
        result.put("grantedPermissions", response.grantedPermissions);
        answer(result);
    }
}
