package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

/**
 * The stand-in server's ad endpoints (the vendor's servers are not reachable here), answered from
 * stubs/data:
 * - /adconfig/v5.4/production/{id}/strategies: the production's config from adconfig.json when
 *   the asked versionCode is older than its own, else 304; 404 for an unknown production.
 * - /adconfig/v6.2/adprice/production/{id}: the prices in adprice.json of the asked adUnitIds only.
 * - /v1/ibm/ads/config/query: checks sign = md5(body + ts + the production's secret key) and
 *   answers the production's algorithm config from adalgorithm.json, with only the placements of
 *   the asked type ("all" for every one); a production marked "controlGroup" gets status -1 and
 *   its A/B tag instead. A wrong sign gets 401.
 */
public class AdEndpoints {
    private static final String CONFIG_PATH = "/adconfig/v5.4/production/";
    private static final String PRICE_PATH = "/adconfig/v6.2/adprice/production/";

    public static void register(HttpsServer server) {
        server.createContext(CONFIG_PATH, AdEndpoints::adConfig);
        server.createContext(PRICE_PATH, AdEndpoints::adPrice);
        server.createContext("/v1/ibm/ads/config/query", AdEndpoints::algorithm);
    }

    private static void adConfig(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String production = path.substring(CONFIG_PATH.length(), path.length() - "/strategies".length());
        JSONObject config = StubServer.readJson("adconfig.json").optJSONObject(production);
        Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        if (config == null) {
            StubServer.send(exchange, 404, "");
        } else if (config.optLong("versionCode") <= Long.parseLong(query.getOrDefault("versionCode", "0"))) {
            StubServer.send(exchange, 304, "");
        } else {
            StubServer.send(exchange, 200, answer(0, config));
        }
    }

    private static void adPrice(HttpExchange exchange) throws IOException {
        String production = exchange.getRequestURI().getPath().substring(PRICE_PATH.length());
        JSONObject prices = StubServer.readJson("adprice.json").optJSONObject(production);
        Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        JSONArray data = new JSONArray();
        try {
            JSONArray asked = new JSONArray(query.getOrDefault("adUnitIds", "[]"));
            for (int i = 0; i < asked.length(); i++) {
                String adUnitId = asked.optString(i);
                if (prices != null && prices.has(adUnitId)) {
                    data.put(new JSONObject().put("adUnitId", adUnitId).put("ecpm", prices.getDouble(adUnitId)));
                }
            }
        } catch (Exception e) {
            StubServer.send(exchange, 400, "");
            return;
        }
        StubServer.send(exchange, 200, answer(0, data));
    }

    private static void algorithm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = StubServer.parseQuery(exchange.getRequestURI().getRawQuery());
        JSONObject production = StubServer.readJson("adalgorithm.json")
                .optJSONObject(String.valueOf(exchange.getRequestHeaders().getFirst("product_id")));
        if (production == null || !md5(body + query.get("ts") + production.optString("secretKey")).equals(query.get("sign"))) {
            StubServer.send(exchange, 401, "");
            return;
        }
        try {
            if (production.optBoolean("controlGroup")) {
                StubServer.send(exchange, 200, answer(-1, new JSONObject().put("adAbTestTag", production.optString("adAbTestTag"))));
                return;
            }
            JSONObject config = new JSONObject(production.getJSONObject("config").toString());
            String needAdType = new JSONObject(body).optString("needAdType", "all");
            JSONArray placements = new JSONArray();
            JSONArray all = config.optJSONArray("placements");
            for (int i = 0; all != null && i < all.length(); i++) {
                String type = all.getJSONObject(i).getJSONObject("plan").optString("placementType");
                if ("all".equals(needAdType) || type.startsWith(needAdType)) {
                    placements.put(all.get(i));
                }
            }
            config.put("placements", placements);
            StubServer.send(exchange, 200, answer(0, config));
        } catch (Exception e) {
            StubServer.send(exchange, 400, "");
        }
    }

    private static String answer(int code, Object data) throws IOException {
        try {
            return new JSONObject().put("status", new JSONObject().put("code", code)).put("data", data).toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
