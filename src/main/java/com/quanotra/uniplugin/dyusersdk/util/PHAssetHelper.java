/*
 * Image and media helpers: scaling a bitmap to a width, looking up a cover through AsyncQuery,
 * encoding a bitmap as a data URI, computing a file's MD5 hex digest and describing a picked Photo
 * as JSON. The methods are independent statics with no shared state. Most of them report failure
 * by returning null or an empty string rather than by throwing.
 */
package com.quanotra.uniplugin.dyusersdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public class PHAssetHelper {

    /**
     * Height keeps the aspect ratio. A 400x300 bitmap at newWidth 200 is scaled by 0.5 to 200x150,
     * with the height truncated toward zero. RGB_565 output drops alpha. Any exception, including
     * newWidth 0 giving a zero-sized bitmap, returns null.
     */
    public static Bitmap asWidth(Bitmap scaleBitmap, int newWidth) {
        try {
            // 把原始图按新宽度等比缩放
            int w = scaleBitmap.getWidth();
            int h = scaleBitmap.getHeight();
            // 计算缩放比例
            float sx = newWidth / (w * 1.0f);
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sx, 0, 0);
            Bitmap scaled = Bitmap.createBitmap(newWidth, (int) (h / (w * 1.0f) * newWidth),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(scaled);

            canvas.drawBitmap(scaleBitmap, matrix, new Paint());
            return scaled;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * mSize is truncated to an int before it is passed to AsyncQuery.readBitmap.
     */
    public static AsyncQuery.Result getCover(Activity mActivity, String path, double mSize) {
        return AsyncQuery.readBitmap(mActivity, path, (int) mSize);
    }

    /**
     * mQuality is a fraction from 0 to 1 scaled to a compress quality, so 0.8 gives 80. Only
     * "png", in any letter case, selects PNG, for which Android ignores the quality value. Any
     * other type is encoded as JPEG and labelled image/jpeg. A null bitmap gives null.
     */
    public static String image2Base64(Bitmap bitmap, String mType, double mQuality) {
        String result = null;
        ByteArrayOutputStream baos = null;
        String imageType = "png";
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                if ("png".equalsIgnoreCase(mType)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, (int) (mQuality * 100), baos);
                } else {
                    imageType = "jpeg";
                    bitmap.compress(Bitmap.CompressFormat.JPEG, (int) (mQuality * 100), baos);
                }
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (result != null) {
            return "data:image/" + imageType + ";base64," + result;
        }
        return result;
    }

    /**
     * Reads the file in 10 MiB chunks, so memory use stays at the buffer size whatever the file
     * size. A missing file or any error gives "".
     */
    public static String getMd5(String path) {
        RandomAccessFile input = null;
        try {
            File file = new File(path);
            MessageDigest m = MessageDigest.getInstance("MD5");
            if (!file.exists()) {
                return "";
            }
            input = new RandomAccessFile(file, "r");
            byte[] buffer = new byte[10 * 1024 * 1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                m.update(buffer, 0, length);
            }
            // BigInteger drops leading zeros, so the hex string is left-padded to 32 characters. A
            // digest beginning 0x0a prints as "a…" and is padded to "0a…".
            BigInteger bigInt = new BigInteger(1, m.digest());
            StringBuilder md5 = new StringBuilder(bigInt.toString(16));
            while (md5.length() < 32) {
                md5.insert(0, "0");
            }
            return md5.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Takes the part before "/", so "video/mp4" gives "video". A null type throws, and the catch
     * then returns null.
     */
    private static String getType(String type) {
        try {
            return type.split("/")[0];
        } catch (Exception ignored) {
            return type;
        }
    }

    /**
     * photo.path fills both path and identifier. mediaType is the major MIME type taken from
     * getType.
     */
    public static JSONObject getExtraInfo(Photo photo) {
        JSONObject newJSONObject = new JSONObject();
        newJSONObject.put("name", photo.name);
        newJSONObject.put("width", photo.width);
        newJSONObject.put("height", photo.height);
        newJSONObject.put("path", photo.path);
        newJSONObject.put("size", photo.size);
        newJSONObject.put("duration", photo.duration);
        newJSONObject.put("identifier", photo.path);
        newJSONObject.put("mediaType", getType(photo.type));
        return newJSONObject;
    }
}
