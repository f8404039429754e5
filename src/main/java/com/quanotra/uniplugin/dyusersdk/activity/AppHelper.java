/*
 * Reads plugin option objects (fastjson JSONObject) into typed values with defaults, initializes
 * the open SDK factory, builds error payloads and manages one broadcast receiver. Most getters
 * fall back to the supplied default when the options object is null, lacks the key or holds null.
 * Several of them also swallow parse exceptions to do so. The receiver is held in a static field
 * shared by all callers, so registerReceiver and unRegisterReceiver must be called with the same
 * Activity.
 */
package com.quanotra.uniplugin.dyusersdk.activity;

import android.app.Activity;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.quanotra.uniplugin.dyusersdk.DyHelper;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppHelper {

    /**
     * Holds at most one receiver. registerReceiver unregisters the previous one before replacing
     * it.
     */
    private static DyShareReceiver dyShareReceiver;

    /**
     * Joins with commas and no trailing separator, so ["a","b","c"] gives "a,b,c". A null list
     * throws.
     */
    public static String join(List<String> array) {
        StringBuffer sb = new StringBuffer();
        for (String a : array) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(a);
        }
        return sb.toString();
    }

    /**
     * This is a case-sensitive suffix test, so "a.PNG" is not treated as an image. A null path
     * throws.
     */
    public static boolean isImage(String path) {
        String[] ext = {".png", ".jpg", ".jpeg", ".bmp", ".gif"};
        for (int i = 0; i < ext.length; i++) {
            if (path.endsWith(ext[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses appid as the client key, removes it from the caller's options object and initializes
     * DouYinOpenApiFactory. Without appid it returns false, and the callback, if one is given,
     * receives a makeError payload.
     */
    public static boolean initClient(JSONObject options, UniJSCallback back) {
        if (options != null && options.containsKey("appid")) {
            String clientKey = options.getString("appid");
            options.remove("appid");
            DouYinOpenConfig douYinOpenConfig = new DouYinOpenConfig(clientKey);
            DouYinOpenApiFactory.init(douYinOpenConfig);
            return true;
        } else {
            if (back != null) {
                back.invoke(makeError(500, "appid不能为空"));
            }
            return false;
        }
    }

    public static void registerReceiver(final Activity mActivity) {
        if (mActivity == null) {
            return;
        }
        // Unregistering first keeps a single live registration. Without it, the older receiver
        // would stay registered with no reference left to remove it.
        unRegisterReceiver(mActivity);
        dyShareReceiver = new DyShareReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.aweme.opensdk.action.stay.in.dy");
        mActivity.registerReceiver(dyShareReceiver, filter);
    }

    public static void unRegisterReceiver(final Activity mActivity) {
        if (mActivity != null && dyShareReceiver != null) {
            // This must be the Activity that registered the receiver. Android's unregisterReceiver
            // throws IllegalArgumentException for a receiver that context never registered.
            mActivity.unregisterReceiver(dyShareReceiver);
            dyShareReceiver = null;
        }
    }

    /**
     * The getString null check sends an explicit null to def. A value that cannot be read as an
     * int, such as "abc", throws inside getIntValue, and the catch also returns def.
     */
    public static int getIntValue(JSONObject options, String name, int def) {
        try {
            if (options != null && options.containsKey(name) && (options.getString(name) != null)) {
                return options.getIntValue(name);
            }
        } catch (Exception ignored) {
        }
        return def;
    }

    /**
     * Same rules as getIntValue, but reading a double.
     */
    public static double getDoubleValue(JSONObject options, String name, double def) {
        try {
            if (options != null && options.containsKey(name) && (options.getString(name) != null)) {
                return options.getDoubleValue(name);
            }
        } catch (Exception ignored) {
        }
        return def;
    }

    public static ArrayList<String> array2List(String[] strings) {
        return new ArrayList<>(Arrays.asList(strings));
    }

    /**
     * A missing key gives "clip", which maps to clip. A name that does not exactly match a
     * constant, such as "Publish", makes valueOf throw, and the result is edit.
     */
    public static DyHelper.LandPage getLandPage(JSONObject mOptions, String key) {
        DyHelper.LandPage landPage;
        try {
            String pgName = AppHelper.getValue(mOptions, key, "clip");
            landPage = DyHelper.LandPage.valueOf(pgName);
        } catch (Exception ignore) {
            landPage = DyHelper.LandPage.edit;
        }
        return landPage;
    }

    /**
     * Any value other than "image", in any letter case, maps to video, including typos.
     */
    public static DyHelper.MediaType getMediaType(JSONObject mOptions, String key) {
        String mediaType = AppHelper.getValue(mOptions, key, "image");
        DyHelper.MediaType type;
        if (mediaType.equalsIgnoreCase("image")) {
            type = DyHelper.MediaType.DouyinOpenSDKShareMediaTypeImage;
        } else {
            type = DyHelper.MediaType.DouyinOpenSDKShareMediaTypeVideo;
        }
        return type;
    }


    /**
     * The default "Image" does not match the lowercase constant, so valueOf throws and the catch
     * returns image. An absent key therefore gives image, while "link" gives link.
     */
    public static DyHelper.ShareType getShareType(JSONObject mOptions, String key) {
        try {
            String shareType = AppHelper.getValue(mOptions, key, "Image");
            return DyHelper.ShareType.valueOf(shareType);
        } catch (Exception ignore) {
            return DyHelper.ShareType.image;
        }
    }


    /**
     * Splits the raw value on commas without trimming, so "a, b" gives "a" and " b". An absent key
     * gives an empty list.
     */
    public static ArrayList<String> getList(JSONObject mOptions, String key) {
        ArrayList<String> list = new ArrayList<>();
        if (mOptions != null && mOptions.containsKey(key)) {
            String value = mOptions.getString(key);
            list.addAll(Arrays.asList(value.split(",")));
        }
        return list;
    }

    /**
     * Returns null when the key is absent, and DyHelper.share then sets no mini-program. When the
     * key is present, its value must be an object; fields missing from it become null.
     */
    public static MicroAppInfo getMcApp(JSONObject mOptions, String key) {
        MicroAppInfo microAppInfo = null;
        if (mOptions != null && mOptions.containsKey(key)) {
            JSONObject mcValue = mOptions.getJSONObject(key);
            microAppInfo = new MicroAppInfo();
            microAppInfo.setAppTitle(mcValue.getString("title"));
            microAppInfo.setDescription(mcValue.getString("description"));
            microAppInfo.setAppId(mcValue.getString("appid"));
            microAppInfo.setAppUrl(mcValue.getString("appUrl"));
        }
        return microAppInfo;
    }

    /**
     * Falls back to df only for null options, an absent key or a null value. An empty string is
     * returned unchanged.
     */
    public static String getValue(JSONObject mOptions, String key, String df) {
        if (mOptions == null || !mOptions.containsKey(key)) {
            return df;
        }
        String value = mOptions.getString(key);
        if (value == null) {
            return df;
        }
        return value;
    }

    /**
     * The code parameter is not used. The result always has finished=false and errCode 400.
     */
    public static JSONObject makeError(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("finished", false);
        jsonObject.put("errCode", 400);
        jsonObject.put("errString", msg);
        return jsonObject;
    }

    /**
     * An empty or absent value gives an empty list. Splitting "" would instead give [""], and
     * DyHelper.share only skips lists that are empty.
     */
    public static ArrayList<String> getHashTags(JSONObject mOptions, String key) {
        ArrayList<String> list;
        String hashTags = AppHelper.getValue(mOptions, key, "");
        if (hashTags.length() == 0) {
            list = new ArrayList<>();
        } else {
            list = AppHelper.array2List(hashTags.split(","));
        }
        return list;
    }

    /**
     * Deletes the file named by final_save_at and removes the key, so a second call does nothing.
     * Any failure is ignored. options must be non-null.
     */
    public static void delFile(JSONObject options) {
        if (options.containsKey("final_save_at")) {
            try {
                String final_save_at = options.getString("final_save_at");
                options.remove("final_save_at");
                File f = new File(final_save_at);
                f.delete();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Any exception raised while reading the value is caught, and def is returned instead.
     */
    public static boolean getBoolean(JSONObject options, String key, boolean def) {
        try {
            if (options != null && options.containsKey(key)) {
                return options.getBoolean(key);
            }
        } catch (Exception ignored) {
        }
        return def;
    }
}
