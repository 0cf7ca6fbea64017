// Local server's feed host: the popular, music and comedy tabs' pages, from stubs/data/feeds/TAB.json.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.UUID;

class FeedHost implements LocalServer.Host {
    static final int PAGE_SIZE = 10;

    @Override
    public void handle(LocalServer.Exchange exchange) throws IOException {
        if (!exchange.path.startsWith("/api/tab/")) {
            exchange.send(404, "text/plain", new byte[0]);
            return;
        }
        String tab = exchange.path.substring("/api/tab/".length());
        try {
            JSONArray all = new JSONArray(LocalServer.read("feeds/" + tab + ".json"));
            String offsetField = exchange.form.get("offset");
            int offset = offsetField == null ? 0 : Integer.parseInt(offsetField);
            System.out.println("feed host: " + tab + " from " + offset);
            JSONArray videos = new JSONArray();
            for (int i = offset; i < Math.min(offset + PAGE_SIZE, all.length()); i++) {
                videos.put(all.get(i));
            }
            int next = offset + PAGE_SIZE < all.length() ? offset + PAGE_SIZE : -1;
            JSONObject answer = new JSONObject()
                    .put("code", 0)
                    .put("msg", "ok")
                    .put("uuid", exchange.form.containsKey("uuid") ? exchange.form.get("uuid") : UUID.randomUUID().toString())
                    .put("data", new JSONObject().put("offset", next).put("videos", videos));
            exchange.json(answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
