package com.ixderex.phonecut_t;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.PreferenceHelper;
import standin.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the main-screen tests: an account registered and logged in through the API
 * stand-in's HTTP API, the app pointed at the stand-in the way it reads its custom server (prefs
 * "line" = "3" and "server_address") with the token the login path saves, and the start through
 * SplashActivity to ClassifyActivity. The main looper is idled while OkHttp's threads work.
 */
final class LoggedInApp {

    private LoggedInApp() {
    }

    /** POSTs a form to the stand-in's /api/appapi (pairs of name, value) and returns the JSON reply. */
    static JSONObject post(ApiServer server, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/appapi").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                reply.write(buf, 0, n);
            }
        }
        return JSON.parseObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
    }

    /** Registers the account (1006) and logs it in (1000); returns the token. */
    static String registerAndLogin(ApiServer server, String user, String pass) throws Exception {
        JSONObject reg = post(server, "name", "register", "user", user, "name1", "Tester", "Phone", "13800000000",
                "key", "REGKEY0001", "pass", pass);
        assertEquals("register: " + reg, 0, reg.getIntValue("code"));
        return login(server, user, pass);
    }

    static String login(ApiServer server, String user, String pass) throws Exception {
        JSONObject login = post(server, "name", "timesLogin", "user", user, "pass", pass);
        assertEquals("login: " + login, 0, login.getIntValue("code"));
        return login.getString("token");
    }

    /** What the login path and the custom-server setting leave in the app's preferences. */
    static void pointAppAt(ApiServer server, String user, String pass, String token) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper prefs = new PreferenceHelper();
        prefs.savePreference(app, "line", "3");
        prefs.savePreference(app, "server_address", "http://127.0.0.1:" + server.port());
        prefs.savePreference(app, "user", user);
        prefs.savePreference(app, "pass", pass);
        prefs.savePreference(app, "token", token);
    }

    /** Starts the app at SplashActivity and follows it to the main screen. */
    static ClassifyActivity start() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return follow(ClassifyActivity.class);
    }

    /** Waits for the next activity the app starts, checks its class and brings it up. */
    static <T extends Activity> T follow(Class<T> expected) throws Exception {
        Intent next = StartApp.waitForNextActivity(Duration.ofSeconds(15));
        assertNotNull("no activity started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Idles the main looper (and lets the app's threads run) until the condition holds. */
    static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
