// Stand-in for the pharmacy server: a small working replacement, written from the app's calls; used by the tests and the start command.
package stub.pharmacy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP server on 127.0.0.1 serving the paths of webservice/REST from a fresh copy of seed.json.
 * Every call but LOGIN needs an x-auth-token given by LOGIN (else 401); refusals answer
 * 404/409/500 (400 for a malformed body) with {"description", "message"}.
 */
public final class PharmacyServer {

    private final HttpServer http;
    private final ExecutorService pool;
    private final PharmacyData data = PharmacyData.fromSeed();
    private final boolean log;

    private PharmacyServer(int port, boolean log) throws IOException {
        this.log = log;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "pharmacy-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on a free port with fresh data from the seed. */
    public static PharmacyServer start() {
        try {
            return new PharmacyServer(0, false);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Starts the server (port from the first argument, else a free one), prints its URL and waits. */
    public static void main(String[] args) throws Exception {
        PharmacyServer server = new PharmacyServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, true);
        System.out.println(server.url());
        System.out.flush();
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals("/CliniSys/login")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                body = data.login(PharmacyData.param(q, "username"), PharmacyData.param(q, "password"),
                        host == null ? url() : "http://" + host).toString();
            } else {
                if (data.userOfToken(ex.getRequestHeaders().getFirst("x-auth-token")) == null) {
                    throw new PharmacyData.ApiError(401, "Session expirée, veuillez vous reconnecter");
                }
                body = route(method, path, q, ex);
                if (body != null && body.startsWith("text:")) {
                    body = body.substring(5);
                    type = "text/plain; charset=utf-8";
                }
            }
        } catch (PharmacyData.ApiError e) {
            status = e.status;
            body = error(e.getMessage());
        } catch (BadBody e) {
            status = 400;
            body = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = error("Erreur interne : " + e);
        }
        if (log) System.err.println(method + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    /** The reply body of an authenticated call (JSON, or "text:" + plain text; null for none). */
    private String route(String method, String path, Map<String, List<String>> q, HttpExchange ex) throws IOException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (get && path.equals("/CliniSys/dateNow")) return String.valueOf(data.todayMillis());
        if (get && path.equals("/pharmacie-core/Parametrage/DateServeur")) return data.dateServeur();
        if (get && path.equals("/pharmacie-core/Parametrage/counter")) return "text:" + data.counter(PharmacyData.param(q, "type"));
        if (get && path.equals("/parametrage-achat-core/api/categorie-depots")) return data.categories(PharmacyData.param(q, "canBePos")).toString();
        if (get && path.equals("/parametrage-achat-core/api/depots/principal")) return data.depotPrincipal(PharmacyData.param(q, "categorie-depot")).toString();
        if (get && path.equals("/parametrage-achat-core/api/depots")) return data.depots(PharmacyData.param(q, "categorie-depot")).toString();
        if (get && path.equals("/demande-core/api/demandetrs")) return data.listeTransfert(q).toString();
        if (post && path.equals("/demande-core/api/demandetrs/searches/details")) return data.detailsDemandeTR(jsonArray(ex)).toString();
        if (get && path.startsWith("/demande-core/api/demandetrs/") && path.endsWith("/details")) {
            String code = path.substring("/demande-core/api/demandetrs/".length(), path.length() - "/details".length());
            return data.detailTransfert(decode(code)).toString();
        }
        if (get && path.equals("/pharmacie-core/api/v2/stock")) return data.stock(q).toString();
        if (post && path.equals("/pharmacie-core/stock/searches")) {
            return data.searches(PharmacyData.param(q, "depot-id"), !"false".equalsIgnoreCase(PharmacyData.param(q, "detailed")),
                    jsonArray(ex)).toString();
        }
        if (get && path.startsWith("/pharmacie-core/stock/") && path.length() > "/pharmacie-core/stock/".length()) {
            // The app sends ";" as %3B and "/" as %252F: decode twice.
            return data.searchOne(decode(decode(path.substring("/pharmacie-core/stock/".length())))).toString();
        }
        if (post && path.equals("/pharmacie-core/transfert-inter-depot")) {
            data.postTransfert(jsonObject(ex));
            return null;
        }
        if (post && path.equals("/pharmacie-core/transfert-recup")) {
            data.postQuittance(jsonObject(ex));
            return null;
        }
        if (get && path.equals("/pharmacie-core/api/quittances")) return data.listeQuittance(q).toString();
        if (post && path.equals("/pharmacie-core/api/quittances/searches/details")) {
            return data.listeDetailQuittance(PharmacyData.param(q, "categ-depot"), jsonArray(ex)).toString();
        }
        if (get && path.startsWith("/pharmacie-core/api/quittances/")) {
            return data.detailQuittance(decode(path.substring("/pharmacie-core/api/quittances/".length()))).toString();
        }
        if (get && path.startsWith("/pharmacie-core/api/reste-recuperations/")) {
            return data.restes(decode(path.substring("/pharmacie-core/api/reste-recuperations/".length())), PharmacyData.param(q, "categDepot")).toString();
        }
        throw new PharmacyData.ApiError(404, "Service introuvable : " + method + " " + path);
    }

    /** A malformed request body: answered 400. */
    private static final class BadBody extends RuntimeException {
        BadBody(String message) {
            super(message);
        }
    }

    /** The JSON body; an empty body reads as []. */
    private static JsonElement jsonBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        try {
            return JsonParser.parseString(text.isEmpty() ? "[]" : text);
        } catch (com.google.gson.JsonParseException e) {
            throw new BadBody("Corps JSON invalide : " + e.getMessage());
        }
    }

    /** A JSON list body (codes, numbons, article ids). */
    private static JsonArray jsonArray(HttpExchange ex) throws IOException {
        JsonElement e = jsonBody(ex);
        if (!e.isJsonArray()) throw new BadBody("Une liste JSON est attendue");
        return e.getAsJsonArray();
    }

    /** A JSON object body (FactureBTDTO). */
    private static JsonObject jsonObject(HttpExchange ex) throws IOException {
        JsonElement e = jsonBody(ex);
        if (!e.isJsonObject()) throw new BadBody("Un objet JSON est attendu");
        return e.getAsJsonObject();
    }

    private static String error(String description) {
        JsonObject o = new JsonObject();
        o.addProperty("description", description);
        o.addProperty("message", description);
        return o.toString();
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String name = decodeQuery(i < 0 ? pair : pair.substring(0, i));
            String value = i < 0 ? "" : decodeQuery(pair.substring(i + 1));
            q.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return q;
    }

    private static String decodeQuery(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new BadBody("Paramètre mal encodé : " + s);
        }
    }

    /** Percent-decoding of a path segment ("+" stays "+"). */
    private static String decode(String s) {
        return decodeQuery(s.replace("+", "%2B"));
    }
}
