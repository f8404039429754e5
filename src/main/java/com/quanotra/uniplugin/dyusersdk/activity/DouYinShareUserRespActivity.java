/*
 * Passes Douyin's contact-share answer to the share2user callback, with only the common fields and
 * the request's state.
 */
package com.quanotra.uniplugin.dyusersdk.activity;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.quanotra.uniplugin.dyusersdk.DyUserModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 分享给抖音好友的结果
 */
public class DouYinShareUserRespActivity extends DouYinRespActivity {

    @Override
    protected UniJSCallback getCallback() {
        return DyUserModule.shareUserCallback;
    }

    @Override
    public void onResp(BaseResp resp) {
        answer(makeResult(resp, ((ShareToContact.Response) resp).state));
    }
}
