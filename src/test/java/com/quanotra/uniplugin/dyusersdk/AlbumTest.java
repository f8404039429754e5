/*
 * Checks pick and the album branch of share under Robolectric, using one 4x2 PNG and two small mp4
 * files in the host's pictures folder.
 */
package com.quanotra.uniplugin.dyusersdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    private UniModule module;
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        module = UniHostExample.start();
        FileJobsTest.png(new File(UniHostExample.pictures(), "a.png"), 4, 2);
        older = Files.write(new File(UniHostExample.pictures(), "old.mp4").toPath(), "old".getBytes()).toFile();
        newer = Files.write(new File(UniHostExample.pictures(), "new.mp4").toPath(), "new".getBytes()).toFile();
        // Setting old.mp4's time to 1000000 ms after the epoch makes it older than new.mp4, so the
        // album's newest-first order is known.
        older.setLastModified(1000000);
    }

    @After
    public void tearDown() {
        // Unregisters the share receiver so it does not outlive this test's module.
        module.onActivityDestroy();
    }

    private JSONObject answer(String method, String options) throws Exception {
        // Each album call here expects a single answer, so only the first is read.
        return UniHostExample.call(module, method, JSON.parseObject(options)).get(0);
    }

    @Test
    public void pickListsTheNewestFilesOfTheType() throws Exception {
        JSONArray images = answer("pick", "{'count':9,'mediaType':'image'}").getJSONArray("list");
        assertEquals(1, images.size());
        JSONObject photo = images.getJSONObject(0);
        assertEquals("a.png", photo.getString("name"));
        assertTrue(photo.getLongValue("size") > 0);
        assertEquals(4, photo.getIntValue("width"));
        assertEquals(2, photo.getIntValue("height"));
        assertEquals("image", photo.getString("mediaType"));
        JSONArray videos = answer("pick", "{'count':1,'mediaType':'video'}").getJSONArray("list");
        assertEquals(1, videos.size());
        // With count 1, only the newest video comes back.
        assertEquals(newer.getPath(), videos.getJSONObject(0).getString("path"));
        assertEquals("video", videos.getJSONObject(0).getString("mediaType"));
    }

    @Test
    public void shareFromTheAlbumSendsOnlyTheFirstVideoToPublish() throws Exception {
        UniHostExample.installDouyin();
        // The publish landing page sends just the first picked video, while clip sends both,
        // newest first.
        assertEquals(Arrays.asList(newer.getPath()), sharedVideos("publish"));
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), sharedVideos("clip"));
    }

    private Object sharedVideos(String landPage) throws Exception {
        UniHostExample.call(module, "share", JSON.parseObject("{'appid':'k','mediaType':'video','landPage':'" + landPage + "'}"));
        JSONObject request = JSON.parseObject(UniHostExample.sent().getStringExtra(DouYinOpenApi.EXTRA_REQUEST));
        // The video paths are read from the request JSON carried as an extra in the intent the
        // module sent.
        return request.getJSONObject("mMediaContent").getJSONObject("mMediaObject").get("mVideoPaths");
    }

    @Test
    public void anEmptyAlbumIsACancel() throws Exception {
        newer.delete();
        older.delete();
        // With no files of the type, the album reports a cancel, and both pick and share answer
        // finished false.
        assertFalse(answer("pick", "{'mediaType':'video'}").getBooleanValue("finished"));
        assertFalse(answer("share", "{'appid':'k','mediaType':'video'}").getBooleanValue("finished"));
    }
}
