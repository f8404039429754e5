/*
 * Answers the share callback with Douyin's result plus subErrorCode. The answer is sent before the
 * saved file is removed.
 */
package com.quanotra.uniplugin.dyusersdk.activity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.quanotra.uniplugin.dyusersdk.DyUserModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 抖音分享结果，之后删除 final_save_at 指向的文件
 */
public class DouYinShareRespActivity extends DouYinRespActivity {

    @Override
    protected UniJSCallback getCallback() {
        return DyUserModule.shareCallback;
    }

    @Override
    public void onResp(BaseResp resp) {
        Share.Response response = (Share.Response) resp;
        JSONObject result = makeResult(resp, response.state);
        result.put("subErrorCode", response.subErrorCode);
        answer(result);
        // shareOptions is null until the first share and afterwards holds the last share's
        // options; delFile reads final_save_at from it.
        if (DyUserModule.shareOptions != null) {
            AppHelper.delFile(DyUserModule.shareOptions);
        }
    }
}
