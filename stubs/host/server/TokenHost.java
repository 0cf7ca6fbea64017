// Local server's token host (api.tokenhost.example): stands in for the server that gives the app the
// token its feedback requests carry. Each request gets a new token, which the feedback host accepts.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TokenHost implements LocalServer.Host {
    /** The tokens issued so far. */
    static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();

    @Override
    public void handle(LocalServer.Exchange exchange) throws IOException {
        if (!exchange.path.equals("/commons/api/getTk")) {
            exchange.send(404, "text/plain", new byte[0]);
            return;
        }
        String token = UUID.randomUUID().toString();
        ISSUED.add(token);
        try {
            exchange.json(new JSONObject().put("result", 0).put("data", new JSONObject().put("tk", token)).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
