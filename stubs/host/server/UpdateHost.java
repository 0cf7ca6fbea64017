// Local server's update host: the latest version of the app that asks (its packageName form field),
// from stubs/data/update.json, in the shape UpdateManager's parser reads.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class UpdateHost implements LocalServer.Host {
    /** The latest version's fields as update.json holds them; tests may set their own, null reads the file. */
    public static volatile String latest;

    @Override
    public void handle(LocalServer.Exchange exchange) throws IOException {
        if (!exchange.path.equals("/api/gotube")) {
            exchange.send(404, "text/plain", new byte[0]);
            return;
        }
        String packageName = exchange.form.get("packageName");
        try {
            JSONObject answer = new JSONObject();
            if (packageName == null || packageName.isEmpty()) {
                answer.put("code", 1).put("msg", "packageName missing");
            } else {
                JSONObject data = new JSONObject(latest != null ? latest : LocalServer.read("update.json"));
                data.put("packageName", packageName);
                answer.put("code", 0).put("msg", "ok").put("data", data);
            }
            exchange.json(answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
