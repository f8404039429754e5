/*
 * Runs one call of the plug-in module under Robolectric, standing in for the host, the device and
 * Douyin, with its inputs taken from system properties. start reads package.json, builds the
 * module class it names, and gives the module a fresh Activity. run then optionally registers
 * Douyin as installed, copies album files into the public Pictures folder, and invokes the named
 * method through reflection. Afterwards it prints any Intent the module started and can broadcast
 * the stay-in-Douyin action or answer that Intent. Every helper except reply works through the
 * static activity field, so start must run first.
 */
package com.quanotra.uniplugin.dyusersdk;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays uni-app (the host), the device and Douyin for one call:
 * mvn -q test -Dtest=UniHostExample -Dmethod=NAME -Doptions='JSON' [-Ddouyin=installed]
 * [-Dalbum=FILE,FILE] [-Dstay=true] [-Dreply='JSON']
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniHostExample.DeviceMediaScanner.class)
public class UniHostExample {

    /**
     * Does what a device's media scanner does and Robolectric's doesn't: calls the listener.
     */
    @Implements(MediaScannerConnection.class)
    public static class DeviceMediaScanner {
        /**
         * Reports each path as scanned at once, on the calling thread, with a file: Uri built from
         * the path; context and mimeTypes are ignored.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    /**
     * Set by start; installDouyin, sent and stayInDouyin read it, so they work only after start.
     */
    static Activity activity;

    /**
     * The AlbumBuilder stub lists this same folder, so the files that run copies here are what the
     * module's album returns.
     */
    static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Creates the module that package.json names and hands it an Activity, as uni-app does.
     */
    static UniModule start() throws Exception {
        // Created before run copies album files into it, since Files.copy does not create a
        // missing parent folder.
        pictures().mkdirs();
        // Takes the first entry of _dp_nativeplugin.android.plugins from package.json in the
        // working directory; if any key on that path is missing, getJSONObject gives null and the
        // next call throws.
        JSONObject plugin = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), StandardCharsets.UTF_8))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins").getJSONObject(0);
        // newInstance needs a public no-argument constructor on the named class.
        UniModule module = (UniModule) Class.forName(plugin.getString("class")).newInstance();
        // setup takes the Activity through create, start and resume, so the module can start
        // activities and register receivers on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = new AbsSDKInstance(activity);
        return module;
    }

    static void installDouyin() {
        PackageInfo info = new PackageInfo();
        info.packageName = DouYinOpenApi.DOUYIN_PACKAGE;
        // With a package of Douyin's name in the shadow package manager,
        // DouYinOpenApi.isAppInstalled returns true and send goes on to start its request.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Calls the @UniJSMethod by name. Answers of a worker-thread method are awaited until none
     * has come for half a second, 10 s at most.
     */
    static List<JSONObject> call(UniModule module, String name, JSONObject options) throws Exception {
        // A method that runs on a worker thread may add answers while the wait loop below reads
        // the size, so the list must tolerate concurrent use.
        final List<JSONObject> answers = new CopyOnWriteArrayList<>();
        UniJSCallback callback = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("answer: " + data);
                answers.add((JSONObject) data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Both kinds of answer are recorded alike; the test does not track whether the
                // callback is kept.
                invoke(data);
            }
        };
        // Finds only a public method with exactly the parameters (JSONObject, UniJSCallback); any
        // other signature throws NoSuchMethodException.
        Method method = module.getClass().getMethod(name, JSONObject.class, UniJSCallback.class);
        method.invoke(module, options, callback);
        // The method must carry @UniJSMethod. uiThread defaults to true, and such methods are
        // treated as done when invoke returns, so only uiThread=false methods are waited for.
        if (!method.getAnnotation(UniJSMethod.class).uiThread()) {
            long end = System.currentTimeMillis() + 10000;
            int seen = -1;
            // Trace for one answer arriving at 300 ms: the first pass sets seen to 0 and sleeps;
            // at 500 ms the size is 1, so seen becomes 1 and the loop sleeps again; at 1000 ms the
            // size still equals seen, so the loop stops. If no answer ever comes, it runs the full
            // 10 s.
            while (System.currentTimeMillis() < end && (answers.isEmpty() || seen != answers.size())) {
                seen = answers.size();
                Thread.sleep(500);
            }
        }
        return answers;
    }

    /**
     * The request that Douyin got (taken), or null.
     */
    static Intent sent() {
        // The Intent is removed from the shadow's queue, so a second call gives the next started
        // Intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Answers the request as Douyin does: starts its callerLocalEntry with a response filled from
     * reply, its state taken from the request.
     */
    @SuppressWarnings("unchecked")
    static void reply(Intent sent, String reply) throws Exception {
        JSONObject request = JSON.parseObject(sent.getStringExtra(DouYinOpenApi.EXTRA_REQUEST));
        JSONObject response = JSON.parseObject(reply);
        // Authorization.Request serializes its state as "state", while Share and ShareToContact
        // use "mState"; whichever is present is copied into the response's state field.
        response.put("state", request.containsKey("state") ? request.get("state") : request.get("mState"));
        Intent intent = new Intent()
                .putExtra(DouYinOpenApi.EXTRA_RESPONSE_TYPE, sent.getStringExtra(DouYinOpenApi.EXTRA_REQUEST_TYPE).replace("$Request", "$Response"))
                .putExtra(DouYinOpenApi.EXTRA_RESPONSE, response.toJSONString());
        // Starting the caller's entry Activity with the response Intent is how the answer reaches
        // the module.
        Robolectric.buildActivity((Class<Activity>) Class.forName(request.getString("callerLocalEntry")), intent).setup();
    }

    static void stayInDouyin() {
        // idle runs the main looper's pending work, so receivers registered for this action get
        // the broadcast before the method returns.
        activity.sendBroadcast(new Intent("com.aweme.opensdk.action.stay.in.dy"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        UniModule module = start();
        if ("installed".equals(System.getProperty("douyin"))) {
            installDouyin();
        }
        // With no album property, the default "" splits to a single empty entry, which the isEmpty
        // check skips.
        for (String file : System.getProperty("album", "").split(",")) {
            if (!file.isEmpty()) {
                // Copies keep their file name, and an earlier copy with the same name is
                // overwritten.
                Files.copy(Paths.get(file), new File(pictures(), new File(file).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Without an options property, the method gets an empty JSONObject.
        call(module, System.getProperty("method"), JSON.parseObject(System.getProperty("options", "{}")));
        Intent sent = sent();
        if (sent != null) {
            System.out.println("request: " + sent.getStringExtra(DouYinOpenApi.EXTRA_REQUEST_TYPE) + " "
                    + sent.getStringExtra(DouYinOpenApi.EXTRA_REQUEST));
            // Boolean.getBoolean is true only when the property equals "true", ignoring case.
            if (Boolean.getBoolean("stay")) {
                stayInDouyin();
            }
            if (System.getProperty("reply") != null) {
                reply(sent, System.getProperty("reply"));
            }
        }
    }
}
