// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): the images of a share.
package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

public class ImageObject {

    public ArrayList<String> mImagePaths;
}
