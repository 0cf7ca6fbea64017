/*
 * Unit tests for the feed layer: the rules by which the list parser rejects input and formats
 * numbers, how the common request parameters handle the Android ID, and the error codes ApiTask
 * returns for a missing path, a cancelled request and a read timeout. For the timeout case the
 * test stops the local server and binds a socket on its port that never answers, then restores the
 * client timeout and restarts the server.
 */
package com.ralsadex.vshining.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import com.ralsadex.wink.util.HttpClientHolder;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.TimeUnit;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {
    private static final String FEED = "http://api.feeds.example/api/tab/popular";

    @Test
    public void parserRejectsFailuresAndReadsTheLastPage() throws Exception {
        VideoListParser parser = new VideoListParser();
        // Each must raise IOException: a nonzero code, data with no list, an empty list, a body
        // that isn't JSON, and a list entry that isn't an object.
        for (String bad : new String[]{"{\"code\":1,\"data\":{\"offset\":0,\"videos\":[{\"id\":1}]}}",
                "{\"code\":0,\"data\":{}}", "{\"code\":0,\"data\":{\"offset\":0,\"videos\":[]}}",
                "<html>busy</html>", "{\"code\":0,\"data\":{\"offset\":0,\"videos\":[1]}}"}) {
            try {
                parser.parse(bad);
                fail(bad);
            } catch (IOException expected) {
            }
        }
        // An offset of -1 marks the last page, so hasMore is false, and 95 seconds formats as
        // 1:35. Counts are truncated, not rounded: 1234 gives 1K, 2500000 gives 2M, 3900000000
        // gives 3B, and 999 gives 0K.
        PageResult<FeedItem> last = parser.parse("{\"code\":0,\"data\":{\"offset\":-1,\"videos\":["
                + "{\"viewUrl\":\"http://v/1\",\"viewCount\":1234,\"duration\":95},{\"viewCount\":2500000},"
                + "{\"viewCount\":3900000000},{\"viewCount\":999}]}}");
        assertFalse(last.hasMore);
        assertEquals("http://v/1", last.items.get(0).watchLink);
        assertEquals("1:35", last.items.get(0).duration);
        String counts = "";
        for (FeedItem item : last.items) {
            counts += item.viewCount + " ";
        }
        assertEquals("1K 2M 3B 0K ", counts);
    }

    @Test
    public void commonParamsSendTheAndroidIdOnlyWhenThereIsOne() {
        Application app = RuntimeEnvironment.getApplication();
        // A non-empty ANDROID_ID is sent as aid, and an empty one leaves the key out.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", CommonParams.buildCommonParams(app).get("aid"));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertFalse(CommonParams.buildCommonParams(app).containsKey("aid"));
    }

    @Test
    public void apiTaskErrorCodes() throws Exception {
        LocalServer.start();
        VideoListParser parser = new VideoListParser();
        // The codes checked are -4 for a path the server doesn't serve and -5 when cancelRequest
        // ran before request.
        assertEquals(-4, new ApiTask<>(null, null, parser).request("http://api.feeds.example/api/none").code);

        ApiTask<FeedItem> cancelled = new ApiTask<>(null, null, parser);
        cancelled.cancelRequest();
        assertEquals(-5, cancelled.request(FEED).code);

        LocalServer.stop();
        OkHttpClient client = HttpClientHolder.getInstance();
        int readTimeout = client.getReadTimeout();
        int port = URI.create(System.getProperty("gotube.server")).getPort();
        // The loopback socket has a backlog of 5 but never accepts, so the connection waits
        // unanswered and the 300 ms read timeout makes the request fail with -7.
        try (ServerSocket silent = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"))) {
            client.setReadTimeout(300, TimeUnit.MILLISECONDS);
            assertEquals(-7, new ApiTask<>(null, null, parser).request(FEED).code);
        } finally {
            client.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
            LocalServer.start();
        }
    }
}
