package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's servers (not reachable here): one HTTPS server on 127.0.0.1:443 that
 * answers from the data files in stubs/data. stubs/hosts maps the servers' names to 127.0.0.1.
 * Endpoint: /usertag/v2/production/{productionId} answers the first rule of the production whose
 * "match" the query holds, as {"status":{"code":0},"data":...}; an unknown production gets code 1.
 */
public class StubServer {
    private static final String DATA_DIR = "stubs/data/";
    private static HttpsServer sServer;

    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/stub-server.jks")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagerFactory.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS", "SunJSSE");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        sServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        sServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        sServer.createContext("/usertag/v2/production/", StubServer::userTag);
        AbEndpoints.register(sServer);
        AdEndpoints.register(sServer);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    private static void userTag(HttpExchange exchange) throws IOException {
        answerFirstMatch(exchange, "usertag.json", exchange.getRequestURI().getPath().substring("/usertag/v2/production/".length()));
    }

    /**
     * Answers {"status":{"code":0},"data":...} with the data of the production's first rule in the
     * file whose "match" the query holds; an unknown production gets code 1.
     */
    static void answerFirstMatch(HttpExchange exchange, String file, String production) throws IOException {
        JSONArray rules = readJson(file).optJSONArray(production);
        JSONObject answer = new JSONObject();
        try {
            answer.put("status", new JSONObject().put("code", rules == null ? 1 : 0));
            if (rules != null) {
                answer.put("data", firstMatch(rules, parseQuery(exchange.getRequestURI().getRawQuery())));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, answer.toString());
    }

    private static JSONObject firstMatch(JSONArray rules, Map<String, String> query) {
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.optJSONObject(i);
            JSONObject match = rule.optJSONObject("match");
            boolean matches = true;
            for (Iterator<String> keys = match.keys(); keys.hasNext(); ) {
                String key = keys.next();
                matches &= match.optString(key).equals(query.get(key));
            }
            if (matches) {
                return rule.optJSONObject("data");
            }
        }
        return new JSONObject();
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    static JSONObject readJson(String name) throws IOException {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_DIR + name)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
