/*
 * Runs EasyHttp requests against a local ApiServer started on a free port and named by the
 * base_url preference, so the client's own URL building, parameter signing and JSON parsing are
 * exercised. The echo route returns every received parameter as the item, the list route returns
 * two tracks with the extra "page1", and the fail route returns code 1001 with a message built
 * from the why parameter. Each test reads code, message, item, list or payload from the wrapped
 * response. tearDown stops the server; the last test stops it early to see the code for an
 * unreachable server.
 */
package cn.drabevex.easyandroid.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.collection.ArrayMap;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.muyu.host.Host;
import org.robolectric.RuntimeEnvironment;

import backend.ApiServer;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.result.SingleResponse;

/** EasyHttp against a server on 127.0.0.1: parameters, sign, parsing and error codes. */
@RunWith(RobolectricTestRunner.class)
public class EasyHttpTest {
    private ApiServer server;
    private Application app;

    /**
     * Target type of the list parse; the field names match the keys "name" and "seconds" that
     * track writes, since Gson maps fields by name.
     */
    public static class Track {
        String name;
        int seconds;
    }

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer()
                .route("/api/test/echo", request -> ApiServer.Reply.ok(new HashMap<>(request.params)))
                .route("/api/test/list", request -> new ApiServer.Reply(0, "ok", Arrays.asList(track("rain", 30), track("bell", 5)), "page1"))
                .route("/api/test/fail", request -> ApiServer.Reply.error(1001, "bad " + request.param("why")))
                .start(0);
        app = RuntimeEnvironment.getApplication();
        // Stored before any request so relative urls such as "/api/test/echo" resolve against this
        // server.
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Map<String, Object> track(String name, int seconds) {
        Map<String, Object> track = new HashMap<>();
        track.put("name", name);
        track.put("seconds", seconds);
        return track;
    }

    @Test
    public void postSendsSignedParamsAndParsesTheItem() {
        SingleResponse<JsonObject> response = EasyHttp.post(app).url("/api/test/echo").param("a", "1").executeToEasyObject(JsonObject.class);
        assertEquals(0, response.code);
        JsonObject sent = response.item;
        assertEquals("1", sent.get("a").getAsString());
        // Besides "a", the echo holds the parameters the client adds by itself: appPackage,
        // timestamp and sign.
        assertEquals(app.getPackageName(), sent.get("appPackage").getAsString());
        // The timestamp is in milliseconds and must lie within one minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(sent.get("timestamp").getAsString())) < 60000);
        // Every received parameter, sign included, is copied as a string into an ArrayMap, so the
        // assert needs EasyHttp.sign to yield the received sign from that same map.
        ArrayMap<String, String> signed = new ArrayMap<>();
        for (String name : sent.keySet()) {
            signed.put(name, sent.get(name).getAsString());
        }
        String sign = signed.get("sign");
        assertEquals(sign, EasyHttp.sign(app, signed));
    }

    @Test
    public void getParsesAListWithItsExtra() {
        ListResponse<Track> response = EasyHttp.get(app).url("/api/test/list").executeToEasyList(Track.class);
        assertEquals(0, response.code);
        assertEquals(2, response.list.size());
        assertEquals("bell", response.list.get(1).name);
        assertEquals(5, response.list.get(1).seconds);
        // The reply's extra arrives in payload as a Gson element, here the JSON string "page1".
        assertEquals("page1", ((com.google.gson.JsonElement) response.payload).getAsString());
    }

    @Test
    public void serverErrorsAndUnreachableServersBecomeCodes() {
        Response2 failed = EasyHttp.get(app).url("/api/test/fail").param("why", "input").executeToEasyBase();
        assertEquals(1001, failed.code);
        assertEquals("bad input", failed.message);
        // An error reply carries no payload.
        assertNull(failed.payload);

        server.stop();
        // With the server stopped the connection fails, and the client reports this as a response
        // with code -2 instead of throwing.
        Response2 down = EasyHttp.get(app).url("/api/test/echo").executeToEasyBase();
        assertEquals(-2, down.code);
    }
}
