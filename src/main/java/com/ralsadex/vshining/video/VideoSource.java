package com.ralsadex.vshining.video;

import android.text.TextUtils;

import java.util.Locale;

/**
 * The video sites the app knows. The names are stored with sites and sent by the feed server
 * ("source"), so they must not change.
 */
public enum VideoSource {
    youtube("YouTube", "www.youtube.com", "youtube.com"),
    soundcloud("SoundCloud", "soundcloud.com", "soundcloud.com"),
    pornicom("Pornicom", "www.pornicom.com", "pornicom.com"),
    unknown("", "", "");

    private final String title;
    private final String domain;
    private final String hostSuffix;

    VideoSource(String title, String domain, String hostSuffix) {
        this.title = title;
        this.domain = domain;
        this.hostSuffix = hostSuffix;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The host of the site's pages, e.g. "soundcloud.com".
     */
    public String getDomain() {
        return domain;
    }

    /**
     * The site's address as it is opened in the browser, e.g. "https://soundcloud.com".
     */
    public String getDomainAuthority() {
        return "https://" + domain;
    }

    /**
     * The end that every host of the site has, e.g. "youtube.com" for "m.youtube.com".
     */
    public String getHostSuffix() {
        return hostSuffix;
    }

    /**
     * The source whose domain is the URL's host; the URL may have no scheme. unknown otherwise.
     */
    public static VideoSource guessSourceFromURLByAuthority(String url) {
        String host = getHost(url);
        for (VideoSource source : values()) {
            if (source != unknown && source.domain.equals(host)) {
                return source;
            }
        }
        return unknown;
    }

    /**
     * The source whose host suffix ends the URL's host, so any subdomain matches. unknown
     * otherwise.
     */
    public static VideoSource guessSourceFromURLBySuffix(String url) {
        String host = getHost(url);
        if (!TextUtils.isEmpty(host)) {
            for (VideoSource source : values()) {
                if (source != unknown && (host.equals(source.hostSuffix) || host.endsWith("." + source.hostSuffix))) {
                    return source;
                }
            }
        }
        return unknown;
    }

    private static String getHost(String url) {
        if (url == null) {
            return "";
        }
        String host = url.trim();
        int i = host.indexOf("://");
        if (i >= 0) {
            host = host.substring(i + 3);
        }
        for (char end : new char[] {'/', '?', '#'}) {
            i = host.indexOf(end);
            if (i >= 0) {
                host = host.substring(0, i);
            }
        }
        i = host.indexOf(':');
        if (i >= 0) {
            host = host.substring(0, i);
        }
        return host.toLowerCase(Locale.US);
    }
}
