/*
 * Bridges uni-app pages to Douyin's open SDK and to local album and file jobs, and every method
 * answers through the UniJSCallback it is given. The Douyin calls pass AppHelper.initClient and
 * then hand a request to DyHelper. login, share and share2user get their final answer later, from
 * response activities that read the static fields set here. share also registers a receiver for
 * the stay-in-Douyin broadcast, which onActivityDestroy unregisters. The file jobs run off the UI
 * thread and answer from HttpHelper or PHAssetHelper results.
 */
package com.quanotra.uniplugin.dyusersdk;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quanotra.uniplugin.dyusersdk.activity.AppHelper;
import com.quanotra.uniplugin.dyusersdk.util.AsyncQuery;
import com.quanotra.uniplugin.dyusersdk.util.HttpHelper;
import com.quanotra.uniplugin.dyusersdk.util.PHAssetHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

/**
 * uni-app 调用的模块。The callbacks of login, share and share2user are kept here until Douyin's
 * answer reaches its activity.
 */
public class DyUserModule extends UniModule {

    /**
     * Static so the response activities, which Douyin starts apart from this module, can reach it.
     * Each login call overwrites it, so only the latest call's callback gets Douyin's answer.
     */
    public static UniJSCallback loginCallback;
    /**
     * DyShareReceiver also answers through this callback, with invokeAndKeepAlive, so
     * DouYinShareRespActivity can still send the final result on it afterwards.
     */
    public static UniJSCallback shareCallback;
    public static UniJSCallback shareUserCallback;
    /**
     * The options of the last share, read for final_save_at once Douyin answers.
     */
    public static JSONObject shareOptions;

    /**
     * Every success carries finished true, errCode 0 and one named value; callers such as
     * downEvent add more keys before answering.
     */
    public static JSONObject makeSuccess(String key, Object value) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("finished", true);
        jsonObject.put("errCode", 0);
        jsonObject.put(key, value);
        return jsonObject;
    }

    private Activity getActivity() {
        return (Activity) mUniSDKInstance.getContext();
    }

    /**
     * Undoes the registration made in share. After this a stay broadcast no longer reaches the
     * share callback, as DouyinJobsTest checks.
     */
    @Override
    public void onActivityDestroy() {
        AppHelper.unRegisterReceiver(getActivity());
    }

    @UniJSMethod(uiThread = true)
    public void hasInstall(JSONObject options, UniJSCallback callback) {
        // On failure initClient answers the callback itself (a missing appid gives "appid不能为空"),
        // so this method returns without a second answer.
        if (!AppHelper.initClient(options, callback)) {
            return;
        }
        callback.invoke(makeSuccess("result", DyHelper.hasInstall(getActivity())));
    }

    @UniJSMethod(uiThread = true)
    public void hasShare(JSONObject options, UniJSCallback callback) {
        if (!AppHelper.initClient(options, callback)) {
            return;
        }
        callback.invoke(makeSuccess("result", DyHelper.hasShare(getActivity())));
    }

    @UniJSMethod(uiThread = true)
    public void login(JSONObject options, UniJSCallback callback) {
        if (!AppHelper.initClient(options, callback)) {
            return;
        }
        // Stored before the request goes out because the answer arrives later through
        // DouYinLoginRespActivity; if sending fails, the error is answered here instead.
        loginCallback = callback;
        // A false return means no request was sent, for instance when Douyin is not installed.
        if (!DyHelper.login(getActivity(), AppHelper.getValue(options, "scope", null),
                AppHelper.getValue(options, "state", null),
                AppHelper.getList(options, "optionalScope0"), AppHelper.getList(options, "optionalScope1"))) {
            callback.invoke(AppHelper.makeError(500, "抖音授权请求发送失败"));
        }
    }

    /**
     * Shares the comma list in paths, or without paths the media picked in the album.
     */
    @UniJSMethod(uiThread = true)
    public void share(final JSONObject options, final UniJSCallback callback) {
        if (!AppHelper.initClient(options, callback)) {
            return;
        }
        // The callback, the options and the receiver are all set before the request is sent or the
        // album opens, because the broadcast and the response activity read them. This runs on
        // every share.
        shareCallback = callback;
        shareOptions = options;
        AppHelper.registerReceiver(getActivity());
        // Whether the paths key is present decides the branch. Its comma list, e.g.
        // "/a.mp4,/b.mp4", becomes two paths.
        if (options.containsKey("paths")) {
            sendShare(options, null, AppHelper.getList(options, "paths"), callback);
            return;
        }
        openAlbum(options, new SelectCallback() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                sendShare(options, photos, null, callback);
            }

            @Override
            public void onCancel() {
                // An album with no files of the type also ends here and answers finished false.
                callback.invoke(AppHelper.makeError(500, "未选择文件"));
            }
        });
    }

    /**
     * Unknown option values fall back to defaults: an unknown landPage gives edit, and a value
     * that is not a media type gives video.
     */
    private void sendShare(JSONObject options, ArrayList<Photo> photos, List<String> paths, UniJSCallback callback) {
        if (!DyHelper.share(getActivity(), AppHelper.getLandPage(options, "landPage"),
                AppHelper.getMediaType(options, "mediaType"), AppHelper.getHashTags(options, "hashTags"),
                AppHelper.getValue(options, "state", null), AppHelper.getMcApp(options, "microApp"), photos, paths)) {
            callback.invoke(AppHelper.makeError(500, "抖音分享请求发送失败"));
        }
    }

    @UniJSMethod(uiThread = true)
    public void share2user(JSONObject options, UniJSCallback callback) {
        if (!AppHelper.initClient(options, callback)) {
            return;
        }
        // share2user registers no receiver and leaves shareOptions as it is, so its answer deletes
        // no file.
        shareUserCallback = callback;
        if (!DyHelper.share2user(getActivity(), AppHelper.getShareType(options, "type"),
                AppHelper.getValue(options, "state", null), AppHelper.getValue(options, "path", null),
                options.getJSONObject("link"))) {
            callback.invoke(AppHelper.makeError(500, "抖音分享请求发送失败"));
        }
    }

    @UniJSMethod(uiThread = true)
    public void pick(JSONObject options, final UniJSCallback callback) {
        openAlbum(options, new SelectCallback() {
            @Override
            public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                JSONArray list = new JSONArray();
                for (Photo photo : photos) {
                    list.add(PHAssetHelper.getExtraInfo(photo));
                }
                callback.invoke(makeSuccess("list", list));
            }

            @Override
            public void onCancel() {
                callback.invoke(AppHelper.makeError(500, "未选择文件"));
            }
        });
    }

    private void openAlbum(JSONObject options, SelectCallback selectCallback) {
        // Only the image media type filters the album to images; any other type shows videos.
        // count defaults to 9.
        boolean image = AppHelper.getMediaType(options, "mediaType") == DyHelper.MediaType.DouyinOpenSDKShareMediaTypeImage;
        EasyPhotos.createAlbum(getActivity(), false)
                .setCount(AppHelper.getIntValue(options, "count", 9))
                .filter(image ? "image" : "video")
                .start(selectCallback);
    }

    /**
     * One url (saved under name), or each of urls, which answers once per file and keeps the
     * callback alive.
     */
    @UniJSMethod(uiThread = false)
    public void download(JSONObject options, UniJSCallback callback) {
        // An urls array takes priority over url.
        JSONArray urls = options.getJSONArray("urls");
        if (urls != null) {
            HttpHelper.download(getActivity(), urls, downEvent(callback, true));
        } else {
            String url = AppHelper.getValue(options, "url", "");
            HttpHelper.download(getActivity(), url, AppHelper.getValue(options, "name", HttpHelper.fileName(url)),
                    downEvent(callback, false));
        }
    }

    /**
     * keepAlive lets one callback answer many times. For urls, each file's onDone or onError
     * answers and keeps the callback alive; for a single url, the first answer ends it.
     */
    private static HttpHelper.DownEvent downEvent(final UniJSCallback callback, final boolean keepAlive) {
        return new HttpHelper.DownEvent() {
            @Override
            public void onError(String url, String errorMessage) {
                JSONObject result = AppHelper.makeError(500, errorMessage);
                result.put("url", url);
                answer(result);
            }

            @Override
            public void onDone(String url, String path) {
                JSONObject result = makeSuccess("url", url);
                result.put("path", path);
                answer(result);
            }

            private void answer(JSONObject result) {
                if (keepAlive) {
                    callback.invokeAndKeepAlive(result);
                } else {
                    callback.invoke(result);
                }
            }
        };
    }

    @UniJSMethod(uiThread = false)
    public void copy(JSONObject options, UniJSCallback callback) {
        String path = HttpHelper.copy(getActivity(), AppHelper.getValue(options, "path", ""));
        callback.invoke(path == null ? AppHelper.makeError(500, "复制文件失败") : makeSuccess("path", path));
    }

    @UniJSMethod(uiThread = false)
    public void deleteFile(JSONObject options, UniJSCallback callback) {
        JSONArray paths = options.getJSONArray("paths");
        // A missing paths array is refused before anything is deleted.
        callback.invoke(paths == null ? AppHelper.makeError(500, "paths不能为空")
                : makeSuccess("result", HttpHelper.deleteFile(getActivity(), paths)));
    }

    /**
     * size is the cover's width (0 keeps it), type png or jpeg, quality 0 to 1.
     */
    @UniJSMethod(uiThread = false)
    public void getCover(JSONObject options, UniJSCallback callback) {
        // In FileJobsTest a 40x20 image asked at size 10 comes back 10 wide and 5 high.
        AsyncQuery.Result cover = PHAssetHelper.getCover(getActivity(), AppHelper.getValue(options, "path", ""),
                AppHelper.getDoubleValue(options, "size", 0));
        // If no bitmap can be read, image2Base64 gets null, returns null, and the error below is
        // answered.
        String base64 = PHAssetHelper.image2Base64(cover.bitmap, AppHelper.getValue(options, "type", "png"),
                AppHelper.getDoubleValue(options, "quality", 1));
        callback.invoke(base64 == null ? AppHelper.makeError(500, "读取封面失败") : makeSuccess("base64", base64));
    }

    @UniJSMethod(uiThread = false)
    public void getMd5(JSONObject options, UniJSCallback callback) {
        // An empty string, not null, marks a missing or unreadable file.
        String md5 = PHAssetHelper.getMd5(AppHelper.getValue(options, "path", ""));
        callback.invoke(md5.isEmpty() ? AppHelper.makeError(500, "文件不存在或读取失败") : makeSuccess("md5", md5));
    }
}
