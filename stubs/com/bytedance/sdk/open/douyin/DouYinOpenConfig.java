// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): the app's client key.
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {

    public final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
