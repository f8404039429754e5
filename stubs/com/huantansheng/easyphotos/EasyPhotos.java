// Stand-in for EasyPhotos (the album picker): opens the album.
package com.huantansheng.easyphotos;

import android.app.Activity;

import com.huantansheng.easyphotos.Builder.AlbumBuilder;

public class EasyPhotos {

    public static AlbumBuilder createAlbum(Activity activity, boolean isShowCamera) {
        return new AlbumBuilder();
    }
}
