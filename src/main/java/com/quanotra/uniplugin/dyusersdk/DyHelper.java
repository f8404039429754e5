/*
 * Static entry points that turn plugin arguments into DouYinOpenApi requests for authorization,
 * sharing to contacts, and sharing to the clip, edit or publish flow. Each method gets a new
 * DouYinOpenApi from DouYinOpenApiFactory, so AppHelper.initClient must have initialized the
 * factory with a client key before any call. Results are not returned here. They are delivered
 * later to the response Activity named in each request's callerLocalEntry. The boolean each method
 * returns is whatever the SDK's dispatch call returns.
 */
package com.quanotra.uniplugin.dyusersdk;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quanotra.uniplugin.dyusersdk.activity.AppHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 抖音操作扩展
 */
public class DyHelper {

    /**
     * Asks the installed app whether it supports sharing. hasInstall only checks that the app is
     * present.
     */
    public static boolean hasShare(final Activity mActivity) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(mActivity);
        return douYinOpenApi.isAppSupportShare();
    }

    public static boolean hasInstall(final Activity mActivity) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(mActivity);
        return douYinOpenApi.isAppInstalled();
    }

    /**
     * Builds an Authorization.Request and dispatches it, with the result going to
     * DouYinLoginRespActivity.
     */
    public static boolean login(Activity mActivity, final String mScope, final String mState, final List<String> optionalScope0, final List<String> optionalScope1) {
        final DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(mActivity);
        Authorization.Request request = new Authorization.Request();
        // A null or empty scope becomes "user_info", so authorization always asks for at least
        // that scope.
        request.scope = mScope == null || mScope.length() == 0 ? "user_info" : mScope;
        // This is a substring test. "mobile" becomes "user_info,mobile", and any scope text that
        // already contains user_info is left as is.
        if (!request.scope.contains("user_info")) {
            request.scope = String.format("user_info,%s", request.scope);
        }
        // state is set only when it is non-empty, so the request otherwise keeps its default.
        if (mState != null && mState.length() > 0) {
            request.state = mState;
        }
        //授权成功后拉起该Activity
        request.callerLocalEntry = "com.quanotra.uniplugin.dyusersdk.activity.DouYinLoginRespActivity";
        // AppHelper.join iterates the list directly, so both optional lists must be non-null.
        // ["a","b"] becomes "a,b" and an empty list becomes "".
        request.optionalScope0 = AppHelper.join(optionalScope0);
        request.optionalScope1 = AppHelper.join(optionalScope1);
        return douYinOpenApi.authorize(request);
    }

    /**
     * Sends a ShareToContact request. Video and image types wrap local_path as a one-element path
     * list, and the link type uses mLink instead. A link type with a null mLink is still
     * dispatched, with neither media nor html content set.
     */
    public static boolean share2user(Activity mActivity, final ShareType type, final String mState, String local_path, JSONObject mLink) {
        final DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(mActivity);
        ShareToContact.Request request = new ShareToContact.Request();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(local_path);
        if (mState != null && mState.length() > 0) {
            request.mState = mState;
        }
        if (type == ShareType.video) {
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = paths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
        }
        if (type == ShareType.image) {
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = paths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;
        }
        // mLink is read through the keys url, desc, title and cover. A key that is absent gives
        // null for that field.
        if (type == ShareType.link && mLink != null) {
            ContactHtmlObject contactHtmlObject = new ContactHtmlObject();
            contactHtmlObject.setHtml(mLink.getString("url"));
            contactHtmlObject.setDiscription(mLink.getString("desc"));
            contactHtmlObject.setTitle(mLink.getString("title"));
            contactHtmlObject.setThumbUrl(mLink.getString("cover"));
            request.htmlObject = contactHtmlObject;
        }
        request.callerLocalEntry = "com.quanotra.uniplugin.dyusersdk.activity.DouYinShareUserRespActivity";
        return douYinOpenApi.shareToContacts(request);
    }

    /**
     * Builds a Share.Request. Hashtags, state and mini-program info are set only when they are
     * present. Media paths come from imageList when it is non-null; otherwise they come from the
     * picked Photo list, which must then be non-null.
     */
    public static boolean share(Activity mActivity,
                                final LandPage mLandPage, final MediaType mediaType, final ArrayList<String> mHashTagList,
                                final String mState, final MicroAppInfo mMicroAppInfo, final ArrayList<Photo> mImgList, final List<String> imageList) {
        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(mActivity);
        Share.Request request = new Share.Request();
        if (mHashTagList != null && !mHashTagList.isEmpty()) {
            request.mHashTagList = mHashTagList;
        }
        if (mState != null && mState.length() > 0) {
            request.mState = mState;
        }
        if (null != mMicroAppInfo) {
            request.mMicroAppInfo = mMicroAppInfo;
        }
        //分享成功后拉起该Activity
        request.callerLocalEntry = "com.quanotra.uniplugin.dyusersdk.activity.DouYinShareRespActivity";
        // For images, every path is passed on, from whichever source was chosen.
        if (mediaType == MediaType.DouyinOpenSDKShareMediaTypeImage) {
            ArrayList<String> paths = new ArrayList<>();
            if (null != imageList) {
                paths.addAll(imageList);
            } else {
                for (Photo photo : mImgList) {
                    paths.add(photo.path);
                }
            }
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = paths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;
        } else if (mediaType == MediaType.DouyinOpenSDKShareMediaTypeVideo) {
            VideoObject videoObject = new VideoObject();
            ArrayList<String> paths = new ArrayList<>();
            // When taking paths from Photo objects with the publish landing page, the loop stops
            // after the first photo. So three picked photos yield one video path. A non-null
            // imageList is always copied whole.
            if (null == imageList) {
                for (Photo photo : mImgList) {
                    paths.add(photo.path);
                    if (mLandPage == LandPage.publish)
                        break;
                }
            } else {
                paths.addAll(imageList);
            }
            videoObject.mVideoPaths = paths;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
        }
        // shareToPublish becomes true only when publish was requested and the installed app
        // supports it. Otherwise a publish request goes out as an ordinary share.
        request.shareToPublish = false;
        if (mLandPage == LandPage.publish) {
            if (douYinOpenApi.isAppSupportShareToPublish()) {
                request.shareToPublish = true;
            }
        }
        return douYinOpenApi.share(request);
    }

    /**
     * AppHelper.getLandPage maps option text onto these constants by exact, case-sensitive name.
     */
    public enum LandPage {
        clip,
        edit,
        publish
    }

    /**
     * AppHelper.getShareType matches option text against these lowercase constant names.
     */
    public enum ShareType {
        video,
        image,
        link
    }

    /**
     * AppHelper.getMediaType maps "image" in any letter case to the image type and every other
     * value to the video type.
     */
    public enum MediaType {
        DouyinOpenSDKShareMediaTypeImage, DouyinOpenSDKShareMediaTypeVideo
    }
}
