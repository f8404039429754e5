// Stand-in for EasyPhotos (the album picker): one picked image or video.
package com.huantansheng.easyphotos.models.album.entity;

public class Photo {
    public String name;
    public String path;
    public String type;
    public int width;
    public int height;
    public long size;
    public long duration;
}
