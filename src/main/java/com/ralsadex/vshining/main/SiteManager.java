/*
 * Keeps the app's list of video sites in memory and stores it as a JSON array in preferences. The
 * constructor fills the list once: from the stored JSON via loadSitesFromJson, or, when nothing is
 * stored, from the default sources, which it saves at once. Changes made through addSite and
 * removeSite are written back by saveSites, which also stores version 1 and posts a
 * SitesChangedEvent so listeners can reload. Icons are picked by index into
 * VideoHelper.iconResIds, and Integer.MAX_VALUE marks a site with no icon, which is shown with the
 * default drawable.
 */
package com.ralsadex.vshining.main;

import android.content.Context;
import android.text.TextUtils;

import com.ralsadex.vshining.site.SitesChangedEvent;
import com.ralsadex.vshining.video.VideoHelper;
import com.ralsadex.vshining.video.VideoSource;
import com.wcc.framework.log.Logger;
import com.wcc.framework.util.ListUtils;
import com.wcc.framework.util.PreferenceUtils;
import com.wcc.framework.notification.NotificationCenter;

import gotube.video.downloader.pro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteManager {

    private Context appContext;
    /**
     * The one list every method here reads or changes; getSites hands out copies, so it changes
     * only through the constructor, addSite and removeSite.
     */
    private List<SiteInfo> sites;
    private static SiteManager instance;

    private static final String VIDEO_SITES_KEY = "video_sites_key";
    private static final String VIDEO_SITES_VERSION_KEY = "video_sites_version";
    private static final int NO_ICON_RES_ID = R.drawable.ic_default;


    public static SiteManager getInstance(Context context) {
        if (instance == null) {
            instance = new SiteManager(context);
        }
        return instance;
    }

    public SiteManager(Context context) {
        appContext = context.getApplicationContext();
        sites = new ArrayList<>();
        // An empty or absent value means nothing was saved yet, so defaults are built; otherwise
        // the stored array is parsed.
        String json = PreferenceUtils.getString(appContext, VIDEO_SITES_KEY);

        if (TextUtils.isEmpty(json)) {
            List<SiteInfo> defaultSites = loadDefaultSites();
            // buildDefaultSites returns null when there are no default sources, so this check
            // leaves the list empty and saves nothing.
            if (!ListUtils.isEmpty(defaultSites)) {
                sites.addAll(defaultSites);
                saveSites(appContext, defaultSites);
            }
        } else {
            loadSitesFromJson(json);
        }
    }

    public List<SiteInfo> getSites() {
        // A copy, so callers can edit their list without touching the stored one.
        return new ArrayList<>(sites);
    }

    /**
     * Writes each site as an object with url, title and icon_index, then replaces the whole stored
     * array. Any exception stops the save where it happens, is logged, and skips the event.
     */
    private static void saveSites(Context context, List<SiteInfo> sites) {
        try {
            JSONArray array = new JSONArray();
            for (SiteInfo site : sites) {
                JSONObject json = new JSONObject();
                json.put("url", site.getKey());
                json.put("title", site.getDescription());
                json.put("icon_index", site.getIconIndex());
                // Leaving out source for unknown sites makes the loader treat the entry as
                // sourceless on the next start, and with version 1 stored it stays unknown with no
                // icon.
                if (!VideoSource.unknown.equals(site.getSource()) && site.getSource() != null) {
                    json.put("source", site.getSource().toString());
                }

                array.put(json);
            }

            PreferenceUtils.putString(context, VIDEO_SITES_KEY, array.toString());
            // Version 1 tells loadSitesFromJson on the next start that the array needs no resave.
            PreferenceUtils.putInt(context, VIDEO_SITES_VERSION_KEY, 1);

            /**
             * Send sites changed notification event
             */
            NotificationCenter.getInstance().post(new SitesChangedEvent());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Handle the sites json data loading logic<br>
     * 1. Parse the json data from preference<br>
     * 2. Save the site info into prefence file<br>
     *
     * @param json the sites json data
     */
    private void loadSitesFromJson(String json) {

        // check json version
        boolean needSave = false;
        // get saved version code
        int version = PreferenceUtils.getInt(appContext, VIDEO_SITES_VERSION_KEY, 0);
        // Any stored version but 1, including the default 0 when no version was saved, makes the
        // loaded list be saved again.
        if (version == 0) {
            needSave = true;
        } else if (1 == version) {
            // no need do anything
        } else {
            needSave = true;
        }

        try {
            JSONArray array = new JSONArray(json);
            ArrayList<SiteInfo> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject site = array.getJSONObject(i);
                String urlKey = site.optString("url");
                // -1 marks an entry with no stored icon index, so one can be taken from its source
                // below.
                int iconIndex = site.optInt("icon_index", -1);
                String sourceType = site.optString("source");

                // Entries without a url are dropped, and are gone from storage too once the list
                // is resaved.
                if (TextUtils.isEmpty(urlKey)) continue;

                VideoSource source;
                // With a stored source name, a missing icon index comes from that source; a name
                // that valueOf rejects makes the site unknown with no icon.
                if (!TextUtils.isEmpty(sourceType)) {
                    try {
                        source = VideoSource.valueOf(sourceType);
                        if (iconIndex == -1) {
                            iconIndex = VideoHelper.getIconIndex(source);
                        }
                    } catch (Exception e) {
                        iconIndex = Integer.MAX_VALUE;// max: no icon
                        source = VideoSource.unknown;
                    }
                } else {
                    // For a version 1 entry, a missing source means it was saved as unknown, so it
                    // stays unknown; for an entry needing a resave the source is guessed from the
                    // url's authority.
                    if (!needSave) {
                        iconIndex = Integer.MAX_VALUE;// max: no icon
                        source = VideoSource.unknown;
                    } else {
                        try {
                            source = VideoSource.guessSourceFromURLByAuthority(urlKey);
                            iconIndex = iconIndex == -1 ? VideoHelper.getIconIndex(source) : iconIndex;
                        } catch (Exception e) {
                            iconIndex = Integer.MAX_VALUE;// max: no icon
                            source = VideoSource.unknown;
                        }
                    }
                }
                SiteInfo siteInfo = new SiteInfo();
                siteInfo.setDescription(site.optString("title"));
                siteInfo.setKey(urlKey);
                siteInfo.setSource(source);
                // Example: an entry whose icon index is still -1 here becomes Integer.MAX_VALUE,
                // fails the check against iconCount and gets NO_ICON_RES_ID.
                if (iconIndex == -1) {
                    iconIndex = Integer.MAX_VALUE;
                }
                siteInfo.setIconIndex(iconIndex);
                int iconCount = VideoHelper.iconResIds.length;
                if (iconIndex < iconCount) {
                    siteInfo.setIcon(VideoHelper.iconResIds[iconIndex]);
                } else {
                    siteInfo.setIcon(NO_ICON_RES_ID);
                }

                list.add(siteInfo);
            }

            // Sites are added only after every entry parsed, so an exception in any entry leaves
            // the list empty; it is logged and, with the list empty, nothing is saved.
            sites.addAll(list);

        } catch (Exception e) {
            Logger.logException(e);
        }

        // The resave stores version 1, so the next start takes the no-resave path.
        if (needSave && !sites.isEmpty()) {
            saveSites(appContext, sites);
        }
    }


    /**
     * Resolve the site info's source.
     *
     * @param site the site info
     */
    private void resolveSource(SiteInfo site) {
        // The first source in allSources whose title appears in the url, ignoring case, wins, and
        // the site's key and description become that source's authority and title. With no match
        // the key and description stay as given and the site becomes unknown with no icon.
        String url = site.getKey();

        int sourceCount = VideoHelper.allSources.length;
        for (int i=0; i<sourceCount; i++) {
            VideoSource source = VideoHelper.allSources[i];
            String title = source.getTitle();
            if (!containsIgnoreCase(url, title)) continue;

            String authority = source.getDomainAuthority();
            // iconIndex is the source's position in allSources, and the icon comes from the same
            // position.
            if (i < VideoHelper.iconResIds.length) {
                site.setIcon(VideoHelper.iconResIds[i]);
                site.setIconIndex(i);
            } else {
                site.setIcon(NO_ICON_RES_ID);
                site.setIconIndex(Integer.MAX_VALUE);
            }
            site.setSource(source);
            site.setKey(authority);
            site.setDescription(title);
            return;
        }

        site.setSource(VideoSource.unknown);
        site.setIcon(NO_ICON_RES_ID);
        site.setIconIndex(Integer.MAX_VALUE);
    }

    /**
     * Compares keys exactly, so a url differing only in case or scheme counts as new.
     */
    private boolean containsUrl(String url) {
        boolean result = false;
        for (SiteInfo site : sites) {
            if (TextUtils.equals(url, site.getKey())) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static boolean containsIgnoreCase(String str, String searchStr) {
        return str.toLowerCase().contains(searchStr.toLowerCase());
    }

    /**
     * Load default sites info
     *
     * @return the sites info list
     */
    private List<SiteInfo> loadDefaultSites() {
        return buildDefaultSites();
    }

    /**
     * Returns null rather than an empty list when defaultSources is empty; a negative index from
     * getIconIndex means the source has no icon.
     */
    private List<SiteInfo> buildDefaultSites() {

        int sourceCount = VideoHelper.defaultSources.length;
        if (sourceCount == 0) return null;

        ArrayList<SiteInfo> sites = new ArrayList<>(sourceCount);
        for (int i=0; i<sourceCount; i++) {
            VideoSource source = VideoHelper.defaultSources[i];
            SiteInfo site = new SiteInfo();
            int ico = VideoHelper.getIconIndex(source);
            if (ico >= 0) {
                site.setIcon(VideoHelper.iconResIds[ico]);
                site.setIconIndex(ico);
            } else {
                site.setIcon(NO_ICON_RES_ID);
                site.setIconIndex(Integer.MAX_VALUE);
            }
            site.setSource(source);
            site.setKey(source.getDomainAuthority());
            site.setDescription(source.getTitle());

            sites.add(site);
        }

        return sites;
    }

    /**
     * Like buildDefaultSites but over allSources, and also returns null when there are no icons;
     * the result is not stored or added to the list.
     */
    public List<SiteInfo> buildAllSourceSites() {
        int sourceCount = VideoHelper.allSources.length;
        if (sourceCount == 0) return null;

        if (VideoHelper.iconResIds.length == 0) return null;

        ArrayList<SiteInfo> sites = new ArrayList<>(sourceCount);
        for (int i=0; i<sourceCount; i++) {
            VideoSource source = VideoHelper.allSources[i];
            SiteInfo site = new SiteInfo();
            int ico = VideoHelper.getIconIndex(source);
            if (ico >= 0) {
                site.setIcon(VideoHelper.iconResIds[ico]);
                site.setIconIndex(ico);
            } else {
                site.setIcon(NO_ICON_RES_ID);
                site.setIconIndex(Integer.MAX_VALUE);
            }
            site.setSource(source);
            site.setKey(source.getDomainAuthority());
            site.setDescription(source.getTitle());

            sites.add(site);
        }

        return sites;
    }

    /**
     * remove site item
     *
     * @param site
     */
    public void removeSite(SiteInfo site) {
        // Removal goes by the list's equality check; when nothing matched, nothing is saved and no
        // event is posted.
        boolean changed = sites.remove(site);
        if (changed) {
            saveSites(appContext, sites);
        }
    }

    public void addSite(String url, String description) {
        try {
            // resolveSource may replace the url with a known source's authority before the checks
            // below.
            SiteInfo site = new SiteInfo(description, url);
            resolveSource(site);

            String key = site.getKey();
            // The duplicate check compares keys exactly, after resolving, with and without the
            // scheme that is added.
            if (!containsUrl(key) && !containsUrl("http://" + key)) {
                String lowercase = key.toLowerCase();
                boolean startWithHttp = lowercase.startsWith("http");
                if (!startWithHttp) {
                    site.setKey("http://" + key);
                }
                sites.add(site);
                saveSites(appContext, sites);
            }
        } catch (Exception e) {
            // Any failure, such as a null url reaching toLowerCase in resolveSource, is logged and
            // the site is not added.
            Logger.logException(e);
        }
    }
}
