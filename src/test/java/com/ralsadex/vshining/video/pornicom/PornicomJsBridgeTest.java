/*
 * Checks how the Pornicom bridge turns a probe result, given as JSON, into a Video. The tests
 * cover the duration, which is read from durationSeconds or from a short time string, and the
 * quality, which is chosen by height. They also cover the title and size fields, which are trimmed
 * and stripped of "px", the extension taken from the mime type, and that a result with no stream
 * URL or broken JSON gives null.
 */
package com.ralsadex.vshining.video.pornicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralsadex.vshining.video.MediaResource;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoQuality;
import com.ralsadex.vshining.video.probe.JavascriptHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PornicomJsBridgeTest {
    /**
     * Holds the video that the probe listener last received.
     */
    private Video found;

    /** A probe result of a stream with these further fields. */
    private Video probe(String fields) {
        // The base result has a mime type and a stream URL; fields must start with a comma because
        // they are added inside the same object.
        return probeData("{\"mime\":\"video/mp4\",\"url\":\"https://c.example/1.mp4\"" + fields + "}");
    }

    private Video probeData(String data) {
        PornicomJsBridge bridge = new PornicomJsBridge();
        bridge.setListener(new JavascriptHandler.OnProbeListener() {
            @Override
            public void onVideoProbed(String url, Video video, boolean enableDetail) {
                found = video;
            }
        });
        // found is read right after this call, so the listener must be called before probeVideo
        // returns.
        bridge.probeVideo("https://www.pornicom.com/videos/1/a/", data, true);
        return found;
    }

    /**
     * Width is fixed at 100, so only the height decides the quality.
     */
    private VideoQuality quality(String height) {
        return probe(",\"width\":\"100\",\"height\":\"" + height + "\"").resources.get(0).quality;
    }

    @Test
    public void readsDurationFromSecondsOrIsoTime() {
        // durationSeconds wins over duration and is truncated, so 95.7 becomes 95.
        assertEquals(95, probe(",\"durationSeconds\":\"95.7\",\"duration\":\"T9M\"").durationSeconds);
        // Time strings start with "T": T1H2M3S is 3600 + 120 + 3 = 3723, and T4M is 240. A leading
        // "P", as in "PT59S", is not read and gives 0.
        assertEquals(3723, probe(",\"duration\":\"T1H2M3S\"").durationSeconds);
        assertEquals(240, probe(",\"duration\":\"T4M\"").durationSeconds);
        assertEquals(59, probe(",\"duration\":\"T59S\"").durationSeconds);
        assertEquals(0, probe(",\"duration\":\"PT59S\"").durationSeconds);
    }

    @Test
    public void readsQualityFromTheHeightAndDropsResultsWithoutStream() {
        // The title " A " is trimmed to "A", "px" is dropped from the sizes, and the extension
        // "mp4" comes from the mime type "video/mp4".
        MediaResource resource = probe(",\"title\":\" A \",\"width\":\"1280px\",\"height\":\"720px\",\"bitrate\":\"1500\"").resources.get(0);
        assertEquals("A", resource.getVideo().title);
        assertEquals(VideoQuality.hd720, resource.quality);
        assertEquals(1280, resource.width);
        assertEquals(720, resource.height);
        assertEquals(1500, resource.bitrate);
        assertEquals("mp4", resource.ext);
        // From these cases the thresholds are: 1080 gives hd1080, 720 gives hd720, 480 to 719 give
        // medium, and below 480 gives small.
        assertEquals(VideoQuality.hd1080, quality("1080"));
        assertEquals(VideoQuality.medium, quality("719"));
        assertEquals(VideoQuality.medium, quality("480"));
        assertEquals(VideoQuality.small, quality("479"));
        // Without a width the quality is auto, even at height 720.
        assertEquals(VideoQuality.auto, probe(",\"height\":\"720\"").resources.get(0).quality);

        // A result with no stream URL, or with cut-off JSON, produces no video.
        assertNull(probeData("{\"mime\":\"video/mp4\"}"));
        assertNull(probeData("{\"mime\":\"video/mp4\","));
    }
}
