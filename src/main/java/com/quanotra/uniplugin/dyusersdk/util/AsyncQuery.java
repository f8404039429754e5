package com.quanotra.uniplugin.dyusersdk.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.quanotra.uniplugin.dyusersdk.activity.AppHelper;

/**
 * 读取图片或视频封面
 */
public class AsyncQuery {

    /**
     * An image is decoded from the file, any other path is read as a video frame. The bitmap is
     * scaled to size when size > 0, and is null when the file can't be read.
     */
    public static Result readBitmap(Activity mActivity, String path, int size) {
        Result result = new Result();
        // Any exception leaves result.bitmap null, which callers treat as an unreadable file.
        try {
            Bitmap bitmap;
            // The choice is made from the path alone. Any path that isn't an image is opened as a
            // video.
            if (AppHelper.isImage(path)) {
                bitmap = BitmapFactory.decodeFile(path);
            } else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    bitmap = retriever.getFrameAtTime();
                } finally {
                    // Released in finally so the retriever is freed even when setDataSource or
                    // getFrameAtTime throws.
                    retriever.release();
                }
            }
            if (bitmap != null && size > 0) {
                bitmap = PHAssetHelper.asWidth(bitmap, size);
            }
            result.bitmap = bitmap;
        } catch (Exception ignored) {
        }
        return result;
    }

    public static class Result {
        public Bitmap bitmap;
    }
}
