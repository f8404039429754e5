// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): the micro app that a share links to.
package com.bytedance.sdk.open.aweme.base;

public class MicroAppInfo {

    private String appTitle;
    private String description;
    private String appId;
    private String appUrl;

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
