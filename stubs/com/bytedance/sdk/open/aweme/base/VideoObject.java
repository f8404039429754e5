// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): the videos of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class VideoObject {

    public ArrayList<String> mVideoPaths;
}
