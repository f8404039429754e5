/*
 * Handles media files in the public Pictures directory: deleting them, deriving a name from a URL,
 * copying a file in and downloading into it. Each write or delete is followed by a
 * MediaScannerConnection scan so the system gallery picks up the change. Downloads run on a new
 * thread per URL and report back through DownEvent, so callbacks arrive off the calling thread. In
 * the batch form they arrive in no fixed order. The single-URL download resolves the caller's name
 * through resolveInside so the file stays under the Pictures directory.
 */
package com.quanotra.uniplugin.dyusersdk.util;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.Random;

public class HttpHelper {


    /**
     * Deletes each path that exists and logs the result. Only the last path in the array is
     * scanned afterwards, and true is returned whatever the deletions did. An empty array triggers
     * no scan.
     */
    public static boolean deleteFile(Activity mActivity, JSONArray paths) {
        String finalFile = null;
        for (int i = 0; i < paths.size(); i++) {
            finalFile = paths.getString(i);
            File f = new File(finalFile);
            if (f.exists()) {
                boolean result = f.delete();
                System.err.println("删除文件:" + f.getAbsolutePath() + "   " + result);
            }
        }
        if (finalFile != null) {
            // 通知系统刷新系统相册
            MediaScannerConnection.scanFile(mActivity, new String[]{finalFile},
                    new String[]{"video/mp4", "image/jpeg", "image/jpg"}, (path, uri) -> {
                    });
        }
        return true;
    }

    public static String fileName(String url) {
        try {
            String[] p = url.split("\\?")[0].split("/");
            String name = p[p.length - 1];
            if (name.contains(".")) {
                return name;
            }
        } catch (Exception e) {
            try {
                if (url != null && url.length() > 0) {
                    int lastSlash = url.replace('\\', '/').lastIndexOf('/');
                    if (lastSlash != -1) {
                        String name = url.substring(lastSlash + 1);
                        if (name.contains(".")) {
                            return url;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return "defaultName" + new Random().nextInt(100000) + ".mp4";
    }

    public static String copy(Context context, String srcPath) {
        File srcFile = new File(srcPath);
        File destFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), srcFile.getName());
        // An existing file with the same name is deleted, so a copy normally replaces it. Only
        // when that delete fails is a random prefix used, for example "52_a.jpg".
        if (destFile.exists()) {
            if (!destFile.delete()) {
                int random = new Random().nextInt(1000000);
                destFile = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), random + "_" + srcFile.getName());
            }
        }
        // 使用管道拷贝文件
        FileChannel in = null, out = null;
        try {
            in = new FileInputStream(srcPath).getChannel();
            out = new FileOutputStream(destFile).getChannel();
            // Copies the whole source, in.size() bytes, into the destination starting at position
            // 0.
            out.transferFrom(in, 0, in.size());
            String finalFile = destFile.getAbsolutePath();
            // 在指定路径文件创建后通知系统刷新系统相册
            MediaScannerConnection.scanFile(context, new String[]{finalFile},
                    new String[]{"video/mp4", "image/jpeg", "image/jpg"}, (path, uri) -> {
                    });
            // On success the absolute destination path is returned. Any failure falls through to
            // null after the finally block has closed both channels.
            return finalFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs on a new thread. mName is resolved under Pictures with resolveInside, so a name like
     * "../x" is rejected with an IOException, which is reported through onError. onDone is called
     * right after the scan is requested, not when the scan completes.
     */
    public static void download(final Context context, final String url, final String mName, final DownEvent mEvent) {
        new Thread(() -> {
            try (ReadableByteChannel inputChannel = Channels.newChannel(new URL(url).openStream())) {
                File parent = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                File destFile = resolveInside(parent, mName);
                try (FileChannel outputChannel = new FileOutputStream(destFile).getChannel()) {
                    // Because the source channel is blocking, a count of Long.MAX_VALUE makes the
                    // transfer continue until the stream ends.
                    outputChannel.transferFrom(inputChannel, 0, Long.MAX_VALUE);
                }
                // 在指定路径文件创建后通知系统刷新系统相册
                MediaScannerConnection.scanFile(context, new String[]{destFile.getAbsolutePath()},
                        new String[]{"video/mp4", "image/jpeg", "image/jpg", "image/png", "image/gif"}, (path, uri) -> {
                        });
                mEvent.onDone(url, destFile.getAbsolutePath());
            } catch (Exception e) {
                mEvent.onError(url, "下载文件错误：" + e.getMessage());
            }
        }).start();
    }

    /**
     * Starts one thread per URL. Names are random numbers from 0 to 999999 and are not supplied by
     * the caller.
     */
    public static void download(final Context context, final JSONArray urls, DownEvent mEvent) {
        for (int index = 0; index < urls.size(); index++) {
            String url = urls.getString(index);
            new Thread(() -> {
                try (ReadableByteChannel inputChannel = Channels.newChannel(new URL(url).openStream())) {
                    int i = url.lastIndexOf("/");
                    File parent = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES);
                    String mName = new Random().nextInt(1000000) + ".mp4";
                    if (i != -1) {
                        String lastSegment = url.substring(i);
                        // The URL's extension is kept only when the last segment splits into
                        // exactly two parts on dots. "/a.png" gives "<n>.png", while "/a.tar.gz"
                        // or "/file" keeps ".mp4".
                        String[] parts = lastSegment.split("\\.");
                        if (parts.length == 2) {
                            mName = new Random().nextInt(1000000) + "." + parts[1];
                        }
                    }
                    File destFile = new File(parent, mName);
                    try (FileChannel outputChannel = new FileOutputStream(destFile).getChannel()) {
                        outputChannel.transferFrom(inputChannel, 0, Long.MAX_VALUE);
                    }
                    // 在指定路径文件创建后通知系统刷新系统相册
                    MediaScannerConnection.scanFile(context, new String[]{destFile.getAbsolutePath()},
                            new String[]{"video/mp4", "image/jpeg", "image/jpg", "image/png", "image/gif"}, (path, uri) -> mEvent.onDone(url, destFile.getAbsolutePath()));
                } catch (Exception e) {
                    mEvent.onError(url, "下载文件错误" + e.getMessage());
                }
            }).start();
        }
    }

    /**
     * Canonicalizes both paths so that ".." segments and symlinks are resolved, then requires the
     * target to start with parent plus a separator. Adding the separator stops a sibling such as
     * "Pictures2" from passing as a prefix of "Pictures".
     */
    private static File resolveInside(File parent, String name) throws IOException {
        File destFile = new File(parent, name);
        String base = parent.getCanonicalPath();
        String target = destFile.getCanonicalPath();
        if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("非法文件名：" + name);
        }
        return destFile;
    }

    /**
     * Both methods are invoked from background work rather than from the caller's thread.
     */
    public interface DownEvent {
        void onError(String url, String errorMessage);

        void onDone(String url, String path);
    }
}
