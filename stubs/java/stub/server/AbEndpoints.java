package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the vendor's A/B config server (not reachable here), on StubServer's HTTPS server.
 * /abtest/v6/production/{productionId}/config answers the "data" ({"v5":...,"v6":...}) of the first
 * rule of the production in stubs/data/abtest.json whose "match" the query holds, as
 * {"status":{"code":0},"data":...}; an unknown production gets code 1.
 */
public class AbEndpoints {

    public static void register(HttpsServer server) {
        server.createContext("/abtest/v6/production/", AbEndpoints::config);
    }

    private static void config(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONArray rules = path.length > 4 ? StubServer.readJson("abtest.json").optJSONArray(path[4]) : null;
        Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", new JSONObject().put("code", rules == null ? 1 : 0));
            for (int i = 0; rules != null && i < rules.length(); i++) {
                JSONObject match = rules.getJSONObject(i).getJSONObject("match");
                boolean matches = true;
                for (Iterator<String> keys = match.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    matches &= match.getString(key).equals(query.get(key));
                }
                if (matches) {
                    answer.put("data", rules.getJSONObject(i).getJSONObject("data"));
                    break;
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        StubServer.send(exchange, 200, answer.toString());
    }
}
