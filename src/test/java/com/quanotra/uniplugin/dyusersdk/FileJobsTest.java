/*
 * Exercises the module's file jobs and the HttpHelper and PHAssetHelper helpers on files made in a
 * temporary folder. Each test checks both the answers and the files left in the host's pictures
 * folder. Every test runs with the DeviceMediaScanner shadow installed.
 */
package com.quanotra.uniplugin.dyusersdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quanotra.uniplugin.dyusersdk.util.HttpHelper;
import com.quanotra.uniplugin.dyusersdk.util.PHAssetHelper;

import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniHostExample.DeviceMediaScanner.class)
public class FileJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UniModule module;

    @Before
    public void setUp() throws Exception {
        module = UniHostExample.start();
    }

    static File png(File file, int width, int height) throws Exception {
        // ARGB_8888 filled with red, so decoded pixels can be compared with Color.RED.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File file(String name, String text) throws Exception {
        // Files go in the rule's folder, which is deleted after each test.
        return Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes()).toFile();
    }

    private List<JSONObject> call(String method, String options, Object... args) throws Exception {
        // options is a format string. For example, "{'path':'%s'}" with a File gives that file's
        // path, filled in before JSON parsing.
        return UniHostExample.call(module, method, JSON.parseObject(String.format(options, args)));
    }

    private JSONObject answer(String method, String options, Object... args) throws Exception {
        List<JSONObject> answers = call(method, options, args);
        // Fails the test when a job answers more or fewer times than once.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    private static String read(JSONObject answer) throws Exception {
        return new String(Files.readAllBytes(new File(answer.getString("path")).toPath()));
    }

    /**
     * True while this process holds the file open: Linux lists its descriptors in /proc/self/fd.
     */
    private static boolean heldOpen(File file) throws Exception {
        // The canonical path is used so a temp folder reached through symlinks still matches the
        // link targets.
        String path = file.getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    // Each fd entry is a symbolic link to an open file. A descriptor closed after
                    // listing throws, and it counts as no match.
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (IOException closed) {
                    return false;
                }
            });
        }
    }

    @Test
    public void downloadSavesTheUrlUnderItsFileName() throws Exception {
        File clip = file("clip.mp4", "video");
        JSONObject answer = answer("download", "{'url':'%s'}", clip.toURI());
        // The file lands in pictures under the url's last segment, and neither the source nor the
        // copy stays open after the answer.
        assertEquals(new File(UniHostExample.pictures(), "clip.mp4").getPath(), answer.getString("path"));
        assertEquals("video", read(answer));
        assertFalse(heldOpen(clip) || heldOpen(new File(answer.getString("path"))));
    }

    @Test
    public void downloadOfSeveralUrlsAnswersEachFile() throws Exception {
        List<JSONObject> answers = call("download", "{'urls':['%s','%s']}", file("a.png", "A").toURI(), file("b.mp4", "B").toURI());
        assertEquals(2, answers.size());
        for (JSONObject answer : answers) {
            // Answers may arrive in any order, so each is matched to its file by url, and the
            // saved file keeps that url's extension.
            boolean png = answer.getString("url").endsWith("a.png");
            assertEquals(png ? "A" : "B", read(answer));
            assertTrue(answer.getString("path").endsWith(png ? ".png" : ".mp4"));
            assertFalse(heldOpen(new File(tmp.getRoot(), png ? "a.png" : "b.mp4")) || heldOpen(new File(answer.getString("path"))));
        }
    }

    @Test
    public void downloadRefusesANameThatClimbsOutOfPictures() throws Exception {
        JSONObject answer = answer("download", "{'url':'%s','name':'../x.mp4'}", file("x.mp4", "x").toURI());
        assertTrue(answer.getString("errString").contains("../x.mp4"));
        assertFalse(new File(UniHostExample.pictures().getParentFile(), "x.mp4").exists());
    }

    @Test
    public void copyPutsTheFileInPictures() throws Exception {
        JSONObject answer = answer("copy", "{'path':'%s'}", file("c.jpg", "C"));
        assertEquals(new File(UniHostExample.pictures(), "c.jpg").getPath(), answer.getString("path"));
        assertEquals("C", read(answer));
    }

    @Test
    public void deleteFileRemovesEveryPath() throws Exception {
        File a = file("a.mp4", "a");
        File b = file("b.mp4", "b");
        assertTrue(answer("deleteFile", "{'paths':['%s','%s']}", a, b).getBooleanValue("result"));
        assertFalse(a.exists() || b.exists());
    }

    @Test
    public void getCoverScalesAPngToTheGivenWidth() throws Exception {
        File src = png(tmp.newFile("red.png"), 40, 20);
        // A 40x20 PNG asked at width 10 keeps its 2:1 shape, so the cover is 10x5, and pixel (5,2)
        // lies inside it.
        String base64 = answer("getCover", "{'path':'%s','size':10,'type':'png'}", src).getString("base64");
        String prefix = "data:image/png;base64,";
        assertTrue(base64.startsWith(prefix));
        byte[] bytes = Base64.decode(base64.substring(prefix.length()), Base64.NO_WRAP);
        Bitmap cover = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(10, cover.getWidth());
        assertEquals(5, cover.getHeight());
        assertEquals(Color.RED, cover.getPixel(5, 2));
    }

    @Test
    public void getMd5IsPaddedTo32HexDigits() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", answer("getMd5", "{'path':'%s'}", file("h", "hello")).getString("md5"));
        // The second hash begins with two zeros, so it checks that leading zeros are kept in the
        // 32-digit hex form.
        assertEquals("00832731e98c486829fc618e71d0b60b", PHAssetHelper.getMd5(file("z", "x83").getPath()));
    }

    @Test
    public void missingFilesAreErrors() throws Exception {
        String missing = new File(tmp.getRoot(), "missing.png").getPath();
        // A missing file gives an empty string from getMd5, not null.
        assertEquals("", PHAssetHelper.getMd5(missing));
        assertEquals(400, answer("getMd5", "{'path':'%s'}", missing).getIntValue("errCode"));
        assertEquals(400, answer("copy", "{'path':'%s'}", missing).getIntValue("errCode"));
        assertEquals(400, answer("getCover", "{'path':'%s'}", file("bad.png", "no image")).getIntValue("errCode"));
    }

    @Test
    public void fileNameTakesTheLastSegmentOrARandomMp4() {
        // The query string is dropped, and the name is taken from the last path segment.
        assertEquals("b.mp4", HttpHelper.fileName("http://h/a/b.mp4?x=1"));
        assertTrue(HttpHelper.fileName("http://h/a/b").matches("defaultName\\d+\\.mp4"));
        assertTrue(HttpHelper.fileName(null).matches("defaultName\\d+\\.mp4"));
    }

    @Test
    public void image2Base64NamesPngOrElseJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Any type other than png gives JPEG, whose base64 data starts with /9j/. A null bitmap
        // gives null.
        assertTrue(PHAssetHelper.image2Base64(bitmap, "webp", 0.5).startsWith("data:image/jpeg;base64,/9j/"));
        assertNull(PHAssetHelper.image2Base64(null, "png", 1));
    }
}
