/*
 * Tests SearchSource, which loads a search page in a WebView, runs the page script that scrapes it
 * and turns what the script posts back into SearchVideoInfo items for a listener. The listener set
 * in setUp keeps every result it gets and the last error code, and the tests drive the WebView's
 * client and JavaScript bridge by hand to reach parsing, load failure and bad JSON.
 */
package com.ralsadex.vshining.search.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SearchSourceTest {
    /**
     * Results from every callback are appended here in order, so results.get(0) is the first item
     * posted.
     */
    private final List<SearchVideoInfo> results = new ArrayList<>();
    private int error;
    private SearchSource source;

    @Before
    public void setUp() {
        source = new SearchSource(RuntimeEnvironment.getApplication());
        source.setSearchSourceListener(new SearchResultListener() {
            @Override
            public void onResults(int type, List<SearchVideoInfo> videoInfos) {
                results.addAll(videoInfos);
            }

            @Override
            public void onError(int code, String url) {
                error = code;
            }
        });
    }

    /**
     * Builds a blank size by size PNG as a base64 data URI, for thumbnails of a chosen width.
     */
    private static String png(int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** The page's script (search.js) answers through the local_search handler. */
    private void post(String json, String html) throws Exception {
        WebView web = ReflectionHelpers.getField(source, "mWebView");
        Object bridge = shadowOf(web).getJavascriptInterface("local_search");
        Method post = bridge.getClass().getMethod("post", String.class, String.class, String.class, String.class);
        post.setAccessible(true);
        post.invoke(bridge, "", json, html, "");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadedPageRunsTheScriptAndItsItemsAreParsed() throws Exception {
        // Once the page is loaded the source evaluates parseSearchHtml, which starts the scrape.
        source.load("cats");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ReflectionHelpers.getField(source, "mWebView");
        assertEquals("window.parseSearchHtml();", shadowOf(web).getLastEvaluatedJavascript());

        // a gif placeholder takes the page's vidthumb image; an image under 10 px is dropped
        String html = "<script>[\"vidthumb1\",0," + png(12) + "\"]</script>";
        post("[{\"title\":\"Song\",\"url\":\"https://soundcloud.com/a\",\"durText\":\"Ann\",\"durTime\":\"3:12\","
                + "\"postText\":\"SoundCloud · \",\"postTime\":\"2 days ago\",\"icon\":\"data:image/gif;base64,R0lG\"},"
                + "{\"title\":\"Clip\",\"url\":\"https://m.youtube.com/watch?v=x\",\"icon\":\"" + png(4) + "\"}]", html);

        SearchVideoInfo song = results.get(0);
        assertEquals(12, song.getThumbnail().getWidth());
        assertTrue(song.isEnabled());
        // The description is "soundcloud" although no such field was posted, while the post text
        // and time are kept as given and join to the line shown.
        assertEquals("soundcloud", song.getDescription());
        assertEquals("3:12", song.getDuration());
        assertEquals("SoundCloud · 2 days ago", song.getViewCount() + song.getUploadDate());
        SearchVideoInfo clip = results.get(1);
        assertNull(clip.getThumbnail());
        assertFalse(clip.isEnabled());
    }

    @Test
    public void aPageThatFailedToLoadIsReportedAndLoadMoreRunsAgain() {
        source.load("cats");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ReflectionHelpers.getField(source, "mWebView");
        String page = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Start, error and finish arrive in page order, and a page that failed is reported as
        // ERROR_URL_NULL.
        client.onPageStarted(web, page, null);
        client.onReceivedError(web, -2, "offline", page);
        client.onPageFinished(web, page);
        assertEquals(SearchSource.ERROR_URL_NULL, error);
        int loads = web.copyBackForwardList().getSize();
        // loadMore after the failure loads again, which adds one entry to the WebView's history.
        source.loadMore();
        assertEquals(loads + 1, web.copyBackForwardList().getSize());
    }

    @Test
    public void malformedJsonIsReportedAsMinusTwo() throws Exception {
        // Cut-off JSON gives ERROR_SRG_NODE and delivers no results.
        post("[{\"title\":", "");
        assertEquals(SearchSource.ERROR_SRG_NODE, error);
        assertTrue(results.isEmpty());
    }
}
