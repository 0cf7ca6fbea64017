// Local server's feedback host (api.feedback.example): stands in for the server that takes the users'
// site suggestions. A post carrying an issued token ("tk") and a URL ("o") is stored; any other is
// refused with a message.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackHost implements LocalServer.Host {
    /** The suggested URLs, oldest first. */
    public static final List<String> SUGGESTIONS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(LocalServer.Exchange exchange) throws IOException {
        if (!exchange.path.equals("/commons/api/feedback")) {
            exchange.send(404, "text/plain", new byte[0]);
            return;
        }
        String token = exchange.form.get("tk");
        String url = exchange.form.get("o");
        try {
            JSONObject answer;
            if (token == null || !TokenHost.ISSUED.contains(token)) {
                answer = new JSONObject().put("result", 1).put("message", "invalid token");
            } else if (url == null || url.trim().isEmpty()) {
                answer = new JSONObject().put("result", 2).put("message", "no url");
            } else {
                SUGGESTIONS.add(url);
                System.out.println("feedback host: suggestion " + url);
                answer = new JSONObject().put("result", 0);
            }
            exchange.json(answer.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
