/*
 * Checks the SoundCloud stream getter against a local server. A resolve URL for a track permalink
 * is first resolved into the track's details. The video's resInfoUrl is then rewritten to that
 * track's streams URL, which fills in its resources. The second test maps an unknown track and a
 * missing client_id to ERROR_HTTP, and a link straight to a media file or a stopped server to
 * ERROR_NETWORK.
 */
package com.ralsadex.vshining.video.soundcloud;

import static org.junit.Assert.assertEquals;

import com.ralsadex.vshining.video.MediaResource;
import com.ralsadex.vshining.video.Video;
import com.ralsadex.vshining.video.VideoSource;
import com.ralsadex.vshining.video.VideoStreamUriGetter;

import server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCStreamUriGetterTest {
    /**
     * Prefix of the resolve request; each test appends the artist and track path and, when it
     * wants one, an "&client_id=" part.
     */
    private static final String RESOLVE = "https://api-mobi.soundcloud.com/resolve?permalink_url=https%3A//soundcloud.com/";

    /**
     * Stores the URL to fetch in the video and returns the getter's result code, which fills the
     * video in place.
     */
    private static int fetch(Video video, String resInfoUrl) {
        video.resInfoUrl = resInfoUrl;
        return new SCStreamUriGetter(RuntimeEnvironment.getApplication()).fetchVideoStreams(video);
    }

    @Test
    public void resolvesThePermalinkThenTheTrackStreams() throws Exception {
        LocalServer.start();
        Video video = new Video(VideoSource.soundcloud);
        // Resolving fills in the id, title, duration and announcer, and keeps client_id abc in the
        // new streams URL.
        assertEquals(VideoStreamUriGetter.ERROR_NONE, fetch(video, RESOLVE + "artist-1/mus004&client_id=abc"));
        assertEquals("700000004", video.vid);
        assertEquals("Jazz trio live", video.title);
        assertEquals(206, video.durationSeconds);
        assertEquals("artist-1", video.announcer);
        assertEquals("https://api.soundcloud.com/i1/tracks/700000004/streams?client_id=abc", video.resInfoUrl);
        // The first resource comes from the streams reply: a 128 kbps mp3.
        MediaResource resource = video.resources.get(0);
        assertEquals("https://cf-media.sndcdn.com/700000004.128.mp3", resource.url);
        assertEquals("mp3", resource.ext);
        assertEquals(128, resource.bitrate);
    }

    @Test
    public void failsOnUnknownTrackMissingClientIdOtherContentAndServerDown() throws Exception {
        LocalServer.start();
        // An unknown track and a resolve URL without client_id each give ERROR_HTTP.
        assertEquals(VideoStreamUriGetter.ERROR_HTTP, fetch(new Video(VideoSource.soundcloud), RESOLVE + "nobody/none&client_id=abc"));
        assertEquals(VideoStreamUriGetter.ERROR_HTTP, fetch(new Video(VideoSource.soundcloud), RESOLVE + "artist-1/mus004"));
        Video media = new Video(VideoSource.soundcloud);
        // A URL that points straight at a media file gives ERROR_NETWORK and leaves resources
        // null.
        assertEquals(VideoStreamUriGetter.ERROR_NETWORK, fetch(media, "https://cf-media.sndcdn.com/1.128.mp3"));
        assertEquals(null, media.resources);
        LocalServer.stop();
        try {
            // With the server stopped the fetch gives ERROR_NETWORK; finally restarts the server
            // so later tests find it running.
            assertEquals(VideoStreamUriGetter.ERROR_NETWORK, fetch(new Video(VideoSource.soundcloud), RESOLVE + "artist-1/mus004&client_id=abc"));
        } finally {
            LocalServer.start();
        }
    }
}
