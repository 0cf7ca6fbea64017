/*
 * Checks how SiteManager loads, upgrades and extends the site list it keeps in preferences, run
 * under Robolectric on a fresh application per test. Each test seeds the two preference keys, or
 * leaves them empty, then builds a SiteManager and compares a flattened dump of its sites with the
 * expected description, address, source and icon.
 */
package com.ralsadex.vshining.main;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.wcc.framework.util.PreferenceUtils;

import gotube.video.downloader.pro.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SiteManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Flattens each site into "description key source icon|", so one string comparison checks
     * order and every field at once.
     */
    private static String describe(SiteManager manager) {
        StringBuilder out = new StringBuilder();
        for (SiteInfo site : manager.getSites()) {
            out.append(site.getDescription()).append(' ').append(site.getKey()).append(' ')
                    .append(site.getSource()).append(' ').append(site.getIcon()).append('|');
        }
        return out.toString();
    }

    /**
     * The JSON and version are written before the constructor runs, because the manager reads them
     * when it is built.
     */
    private SiteManager stored(int version, String json) {
        PreferenceUtils.putString(app, "video_sites_key", json);
        PreferenceUtils.putInt(app, "video_sites_version", version);
        return new SiteManager(app);
    }

    @Test
    public void reloadsTheStoredListDroppingEntriesWithoutUrl() {
        // The second entry has no url and is dropped, and the last one's source "gone" is not a
        // known site, so it is shown as unknown with the default icon.
        String json = "[{url:'https://soundcloud.com',title:'SoundCloud',source:'soundcloud'},{title:'none'},"
                + "{url:'http://www.youtube.com',title:'Tube'},{url:'http://a.example',title:'A',source:'gone'}]";
        SiteManager manager = stored(1, json);
        assertEquals("SoundCloud https://soundcloud.com soundcloud " + R.drawable.ic_site_soundcloud
                + "|Tube http://www.youtube.com unknown " + R.drawable.ic_default
                + "|A http://a.example unknown " + R.drawable.ic_default + "|", describe(manager));
        // The stored text stays exactly as written, so data already at version 1 is not saved
        // again.
        assertEquals(json, PreferenceUtils.getString(app, "video_sites_key"));
    }

    @Test
    public void olderDataGetsItsSourceFromTheUrlAndIsSavedAgain() throws Exception {
        SiteManager manager = stored(0, "[{url:'https://www.youtube.com',title:'Tube'}]");
        assertEquals("Tube https://www.youtube.com youtube " + R.drawable.ic_site_youtube + "|", describe(manager));
        assertEquals(1, PreferenceUtils.getInt(app, "video_sites_version", 0));
        assertEquals("youtube", new JSONArray(PreferenceUtils.getString(app, "video_sites_key"))
                .getJSONObject(0).getString("source"));
    }

    @Test
    public void addSiteResolvesKnownSitesSkipsDuplicatesAndAddsTheScheme() {
        // Nothing is stored, so the list starts from the two default sites, as the expected string
        // shows.
        SiteManager manager = new SiteManager(app);
        manager.addSite("soundcloud.com/artist", "Sound");
        manager.addSite("vimeo.com", "Vimeo");
        assertEquals("SoundCloud https://soundcloud.com soundcloud " + R.drawable.ic_site_soundcloud
                + "|Pornicom https://www.pornicom.com pornicom " + R.drawable.ic_site_pornicom
                + "|Vimeo http://vimeo.com unknown " + R.drawable.ic_default + "|", describe(manager));
        // A second manager built from preferences lists the same sites, so addSite also saved
        // them.
        assertEquals(describe(manager), describe(new SiteManager(app)));
    }
}
