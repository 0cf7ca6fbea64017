// Local server's SoundCloud hosts: api-mobi.soundcloud.com resolves a track page's permalink,
// api.soundcloud.com gives a track's streams, and cf-media.sndcdn.com serves the media files the
// streams name. Tracks come from stubs/data/soundcloud/tracks.json; the API answers need a client_id.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SoundCloudHost implements LocalServer.Host {
    static final String MEDIA_HOST = "cf-media.sndcdn.com";
    /** Size of each media file; it is sent in parts with a pause between them, as over a phone's network. */
    static final int MEDIA_SIZE = 64 * 1024;
    static final int MEDIA_PART = 8 * 1024;
    static final long PART_PAUSE_MS = 150;

    private static final Pattern STREAMS = Pattern.compile("^/i1/tracks/(\\d+)/streams$");

    @Override
    public void handle(LocalServer.Exchange exchange) throws IOException {
        String host = exchange.http.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        if (MEDIA_HOST.equals(host)) {
            sendMedia(exchange);
            return;
        }
        if (exchange.form.get("client_id") == null || exchange.form.get("client_id").isEmpty()) {
            exchange.send(401, "application/json", "{\"error\":\"client_id required\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            JSONObject track = null;
            Matcher streams = STREAMS.matcher(exchange.path);
            if (host.equals("api-mobi.soundcloud.com") && exchange.path.equals("/resolve")) {
                track = find("permalink_url", exchange.form.get("permalink_url"));
                if (track != null) {
                    exchange.json(track.toString());
                    return;
                }
            } else if (host.equals("api.soundcloud.com") && streams.matches()) {
                track = find("id", streams.group(1));
                if (track != null) {
                    exchange.json(new JSONObject()
                            .put("http_mp3_128_url", "https://" + MEDIA_HOST + "/" + track.getLong("id") + ".128.mp3")
                            .toString());
                    return;
                }
            }
            exchange.send(404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject find(String field, String value) throws IOException, JSONException {
        JSONArray tracks = new JSONArray(LocalServer.read("soundcloud/tracks.json"));
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            if (String.valueOf(track.get(field)).equals(value)) {
                return track;
            }
        }
        return null;
    }

    /** The bytes of the media file with this name, the same each time. */
    static byte[] media(String name) {
        byte[] bytes = new byte[MEDIA_SIZE];
        // The media bytes are pseudo-random, seeded from the file name's hash, so they are not
        // audio or video data even though they are sent as audio/mpeg or video/mp4, unlike the
        // real media host's files.
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    private static void sendMedia(LocalServer.Exchange exchange) throws IOException {
        String name = exchange.path.substring(1);
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".mp4") ? "video/mp4" : null;
        if (type == null) {
            exchange.send(404, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = media(name);
        exchange.http.getResponseHeaders().set("Content-Type", type);
        exchange.http.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.http.getResponseBody()) {
            for (int at = 0; at < bytes.length; at += MEDIA_PART) {
                out.write(bytes, at, Math.min(MEDIA_PART, bytes.length - at));
                out.flush();
                Thread.sleep(PART_PAUSE_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
