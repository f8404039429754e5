/*
 * Drives the module's Douyin calls end to end under Robolectric. A test makes a call, reads the
 * request the module sent as an intent, and where needed feeds back a Douyin reply or a stay
 * broadcast. It then checks the answers the callback gathered, which keep arriving after call
 * returns. Without installDouyin, no request is sent.
 */
package com.quanotra.uniplugin.dyusersdk;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.quanotra.uniplugin.dyusersdk.activity.AppHelper;

import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DouyinJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private UniModule module;
    /**
     * Keeps the last sent intent so that reply can answer that same request.
     */
    private Intent sent;

    @Before
    public void setUp() throws Exception {
        module = UniHostExample.start();
    }

    @After
    public void tearDown() {
        module.onActivityDestroy();
    }

    private List<JSONObject> call(String method, String options) throws Exception {
        return UniHostExample.call(module, method, JSON.parseObject(options));
    }

    private JSONObject request() {
        sent = UniHostExample.sent();
        JSONObject request = JSON.parseObject(sent.getStringExtra(DouYinOpenApi.EXTRA_REQUEST));
        // The client key travels as its own intent extra, so it is copied into the request JSON
        // and asserted like the other fields.
        request.put("clientKey", sent.getStringExtra(DouYinOpenApi.EXTRA_CLIENT_KEY));
        return request;
    }

    @Test
    public void hasInstallAndHasShareFollowDouyin() throws Exception {
        assertFalse(call("hasInstall", "{'appid':'k'}").get(0).getBooleanValue("result"));
        assertFalse(call("hasShare", "{'appid':'k'}").get(0).getBooleanValue("result"));
        UniHostExample.installDouyin();
        assertTrue(call("hasInstall", "{'appid':'k'}").get(0).getBooleanValue("result"));
        assertTrue(call("hasShare", "{'appid':'k'}").get(0).getBooleanValue("result"));
    }

    @Test
    public void loginAnswersWithDouyinsAuthCode() throws Exception {
        UniHostExample.installDouyin();
        List<JSONObject> answers = call("login", "{'appid':'k1','state':'s1','optionalScope0':'a,b'}");
        assertEquals("k1", request().getString("clientKey"));
        // The reply comes after call has returned, so answers is read afterwards. state s1 comes
        // from the request, not from the reply.
        UniHostExample.reply(sent, "{'authCode':'c1','grantedPermissions':'user_info'}");
        JSONObject answer = answers.get(0);
        assertTrue(answer.getBooleanValue("finished"));
        assertEquals("c1", answer.getString("authCode"));
        assertEquals("s1", answer.getString("state"));
        assertEquals("user_info", answer.getString("grantedPermissions"));
    }

    @Test
    public void shareOfPathsAnswersStayAndResultThenDeletesTheSavedFile() throws Exception {
        UniHostExample.installDouyin();
        File saved = tmp.newFile("saved.mp4");
        List<JSONObject> answers = call("share", String.format("{'appid':'k','mediaType':'video','paths':'/a.mp4,/b.mp4',"
                + "'hashTags':'t1,t2','microApp':{'appid':'m1'},'final_save_at':'%s'}", saved));
        JSONObject request = request();
        // Comma lists in paths and hashTags become lists in the request, and microApp's appid
        // becomes mMicroAppInfo.appId.
        assertEquals(Arrays.asList("/a.mp4", "/b.mp4"), request.getJSONObject("mMediaContent").getJSONObject("mMediaObject").get("mVideoPaths"));
        assertEquals(Arrays.asList("t1", "t2"), request.get("mHashTagList"));
        assertEquals("m1", request.getJSONObject("mMicroAppInfo").getString("appId"));
        // The stay broadcast answers first and keeps the callback alive, so Douyin's reply becomes
        // the second answer.
        UniHostExample.stayInDouyin();
        UniHostExample.reply(sent, "{'subErrorCode':3}");
        assertEquals(2, answers.size());
        assertTrue(answers.get(0).getBooleanValue("stayInDy"));
        assertEquals(3, answers.get(1).getIntValue("subErrorCode"));
        // The file named by final_save_at is removed once the share reply is handled.
        assertFalse(saved.exists());
        // After onActivityDestroy the receiver is gone, so a second stay broadcast adds no answer.
        module.onActivityDestroy();
        UniHostExample.stayInDouyin();
        assertEquals(2, answers.size());
    }

    @Test
    public void share2userSendsALinkAndPassesOnDouyinsError() throws Exception {
        UniHostExample.installDouyin();
        List<JSONObject> answers = call("share2user", "{'appid':'k','type':'link','state':'s3','link':{'url':'https://e.x/a'}}");
        assertEquals("https://e.x/a", request().getJSONObject("htmlObject").getString("html"));
        // errorCode -2 with errorMsg cancel shows that Douyin's failure is passed through as
        // finished false, errCode and errString.
        UniHostExample.reply(sent, "{'errorCode':-2,'errorMsg':'cancel'}");
        JSONObject answer = answers.get(0);
        assertFalse(answer.getBooleanValue("finished"));
        assertEquals(-2, answer.getIntValue("errCode"));
        assertEquals("cancel", answer.getString("errString"));
        assertEquals("s3", answer.getString("state"));
    }

    @Test
    public void requestsThatCannotBeSentAreErrors() throws Exception {
        // A missing appid is refused with its own message. With an appid but Douyin not installed,
        // login is still refused and no intent is sent.
        assertEquals("appid不能为空", call("login", "{}").get(0).getString("errString"));
        assertFalse(call("login", "{'appid':'k'}").get(0).getBooleanValue("finished"));
        assertNull(UniHostExample.sent());
    }

    @Test
    public void loginScopeAlwaysStartsWithUserInfo() throws Exception {
        UniHostExample.installDouyin();
        call("login", "{'appid':'k'}");
        assertEquals("user_info", request().getString("scope"));
        call("login", "{'appid':'k','scope':'a,b'}");
        // user_info is put before any given scope, so "a,b" becomes "user_info,a,b".
        assertEquals("user_info,a,b", request().getString("scope"));
    }

    @Test
    public void publishIsAskedOnlyForThePublishLandingPage() throws Exception {
        UniHostExample.installDouyin();
        call("share", "{'appid':'k','paths':'/a.png','landPage':'publish'}");
        assertTrue(request().getBooleanValue("shareToPublish"));
        call("share", "{'appid':'k','paths':'/a.png','landPage':'edit'}");
        assertFalse(request().getBooleanValue("shareToPublish"));
    }

    @Test
    public void optionsFallBackToTheirDefaults() {
        // Each key holds a value that is missing, unknown or of another kind, to show how the
        // getters fall back.
        JSONObject options = JSON.parseObject("{'page':'nope','media':'IMAGE','type':'link','tags':''}");
        assertEquals(DyHelper.LandPage.clip, AppHelper.getLandPage(options, "missing"));
        // An unknown landPage gives edit, while a missing one gives clip.
        assertEquals(DyHelper.LandPage.edit, AppHelper.getLandPage(options, "page"));
        // IMAGE in capitals is accepted as the image type, and a value that is not a media type,
        // such as link, falls back to video.
        assertEquals(DyHelper.MediaType.DouyinOpenSDKShareMediaTypeImage, AppHelper.getMediaType(options, "media"));
        assertEquals(DyHelper.MediaType.DouyinOpenSDKShareMediaTypeVideo, AppHelper.getMediaType(options, "type"));
        assertEquals(DyHelper.ShareType.link, AppHelper.getShareType(options, "type"));
        assertEquals(DyHelper.ShareType.image, AppHelper.getShareType(options, "missing"));
        assertNull(AppHelper.getMcApp(options, "missing"));
        assertTrue(AppHelper.getHashTags(options, "tags").isEmpty());
    }
}
