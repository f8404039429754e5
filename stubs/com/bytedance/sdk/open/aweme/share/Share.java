// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): the share request and answer.
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import java.util.ArrayList;

public class Share {

    public static class Request extends BaseReq {
        public ArrayList<String> mHashTagList;
        public String mState;
        public MicroAppInfo mMicroAppInfo;
        public MediaContent mMediaContent;
        public boolean shareToPublish;
    }

    public static class Response extends BaseResp {
        public String state;
        public int subErrorCode;
    }
}
