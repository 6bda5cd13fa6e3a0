package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;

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
        StubServer.answerFirstMatch(exchange, "abtest.json", path.length > 4 ? path[4] : "");
    }
}
