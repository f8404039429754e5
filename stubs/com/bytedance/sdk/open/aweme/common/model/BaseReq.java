// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): a request to Douyin.
package com.bytedance.sdk.open.aweme.common.model;

public class BaseReq {

    /**
     * The caller's Activity that Douyin starts with its answer.
     */
    public String callerLocalEntry;
}
