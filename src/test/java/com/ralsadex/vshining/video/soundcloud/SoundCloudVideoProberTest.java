/*
 * Checks that SoundCloudVideoProber builds a resolve URL for a soundcloud.com track page only
 * after some request has shown it a client id, and that other pages get no link.
 */
package com.ralsadex.vshining.video.soundcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralsadex.vshining.video.probe.ProbeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudVideoProberTest {
    private static final String RESOLVE = "https://api-mobi.soundcloud.com/resolve?permalink_url=https%3A//soundcloud.com/";

    @Test
    public void findsTrackPagesOnceThePageHasShownAClientId() throws Exception {
        // The client id lives in a static field, so it is cleared first; an id left by another
        // test in this JVM would give the first track probe a link.
        Field cached = SoundCloudVideoProber.class.getDeclaredField("clientId");
        cached.setAccessible(true);
        cached.set(null, null);
        SoundCloudVideoProber prober = new SoundCloudVideoProber();
        assertNull(prober.probe("no url"));
        // Before any client id is seen, a track page gives a result whose link is null.
        assertNull(prober.probe("https://soundcloud.com/artist-1/mus001").link);

        // This request gives no link itself, but its client id, with the v=2 after it, appears in
        // the resolve URLs below.
        assertNull(prober.probe("https://api-v2.soundcloud.com/me?client_id=abc&v=2").link);
        assertEquals(RESOLVE + "artist-1/mus001&client_id=abc&v=2",
                prober.probe("https://soundcloud.com/artist-1/mus001").link.resInfoUrl);
        // the first client id seen stays; a resolve request of the page names its track
        assertEquals(RESOLVE + "artist-3/mus003&client_id=abc&v=2", prober.probe(
                RESOLVE + "artist-3/mus003&client_id=other").link.resInfoUrl);

        assertNull(prober.probe("https://soundcloud.com/artist-1").link);
        assertNull(prober.probe("https://soundcloud.com/artist-1/sets/x").link);
        assertNull(prober.probe("https://m.soundcloud.com/artist-1/mus001").link);
        // A search page gives the shared NONE result itself.
        assertSame(ProbeResult.NONE, prober.probe("https://soundcloud.com/search/sounds?q=piano"));
    }
}
