// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): the media of a share.
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {

    /**
     * An ImageObject or a VideoObject.
     */
    public Object mMediaObject;
}
