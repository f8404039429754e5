// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): Douyin's answer to a request.
package com.bytedance.sdk.open.aweme.common.model;

public class BaseResp {

    public int errorCode;

    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }
}
