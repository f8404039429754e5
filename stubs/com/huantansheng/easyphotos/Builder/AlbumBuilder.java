// Stand-in for EasyPhotos (the album picker): no album screen can be had here, so start() picks for the
// user: the newest files of the asked type in the public Pictures folder, up to the count.
package com.huantansheng.easyphotos.Builder;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

public class AlbumBuilder {

    private int count = 1;
    private String filter = "";

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * type is "image" or "video".
     */
    public AlbumBuilder filter(String type) {
        this.filter = type + "/";
        return this;
    }

    /**
     * Calls the callback before returning, on the caller's thread, whereas the real album answers
     * later from its own screen; isOriginal is always false here.
     */
    public void start(SelectCallback callback) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        ArrayList<Photo> photos = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (photos.size() == count || type == null || !type.startsWith(filter)) {
                    continue;
                }
                Photo photo = new Photo();
                photo.name = file.getName();
                photo.path = file.getAbsolutePath();
                photo.size = file.length();
                photo.type = type;
                if (type.startsWith("image/")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photo.path, options);
                    photo.width = options.outWidth;
                    photo.height = options.outHeight;
                }
                photos.add(photo);
            }
        }
        if (photos.isEmpty()) {
            callback.onCancel();
        } else {
            callback.onResult(photos, false);
        }
    }
}
