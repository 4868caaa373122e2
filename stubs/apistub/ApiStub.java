/*
 * Stand-in for the app's HTTP API, which can't be had here: a small working server on a loopback
 * port, written from what the app sends and reads. State lives in memory, loaded from a JSON data
 * file (stubs/api-data.json unless another is named); every reply is computed from that state.
 * It speaks HTTPS with a key that the JDK's keytool makes at start, for the host the app names.
 * The app reaches it through the JVM's proxy setting (proxyApp), whatever host its URLs name: a
 * small CONNECT proxy on port() tunnels each connection to the HTTPS server.
 * Run alone: java -cp <test class path> apistub.ApiStub [data file] [port]
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiStub {

    public static final String DATA = "stubs/api-data.json";
    /** The host in the app's URLs, which the stub's certificate names. */
    private static final String HOST = "api.shop.example";
    private static SSLContext tls;

    /** The whole state: version, shops, accounts, coupons, codes, records, feedback. */
    public final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final HttpsServer server;
    private final ServerSocket proxy;

    public ApiStub(String dataFile, int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    /** Sends the JVM's HTTPS requests, the app's among them, to this server, and trusts its key. */
    public void proxyApp() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    /** A self-signed key for HOST, made once by keytool, serving and trusting it. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        File store = new File(Files.createTempDirectory("apistub").toFile(), "stub.p12");
        store.deleteOnExit();
        char[] password = "apistub".toCharArray();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                    "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(password))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, password);
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** Answers one CONNECT request, then copies bytes both ways between the app and the HTTPS server. */
    private void tunnel(Socket client) {
        try (Socket app = client; Socket https = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = app.getInputStream();
            for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n'); ) {
                if (c != '\r') last = c;
            }
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> copy(https, app));
            back.start();
            copy(app, https);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the app or the stub closed the connection
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = new ApiStub(args.length > 0 ? args[0] : DATA, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("API stub on 127.0.0.1:" + stub.port());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject reply;
        try {
            reply = ok(answer(path.length < 2 ? "" : path[path.length - 2] + "/" + path[path.length - 1], query));
        } catch (IllegalStateException e) {
            reply = new JsonObject();
            reply.addProperty("status", "error");
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            reply.add("error", error);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject ok(JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", value);
        return reply;
    }

    private static IllegalStateException error(String message) {
        return new IllegalStateException(message);
    }

    private JsonElement answer(String route, Map<String, String> q) {
        switch (route) {
            case "common/version":
                return data.get("version");
            case "login/shoplogin": {
                JsonObject account = find("accounts", "account", q.get("account"));
                if (account == null || !account.get("password").getAsString().equals(q.get("password"))) {
                    throw error("账号或密码错误");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, account);
                JsonObject user = new JsonObject();
                for (String key : new String[]{"id", "role", "mobile"}) {
                    user.add(key, account.get(key));
                }
                user.addProperty("token", token);
                user.add("shop", find("shops", "id", account.get("shop").getAsString()));
                return user;
            }
            case "user/checktoken":
                user(q);
                return new JsonObject();
            case "coupon/shop": {
                String shop = user(q).get("shop").getAsString();
                List<JsonObject> mine = new ArrayList<>();
                for (JsonElement c : data.getAsJsonArray("coupons")) {
                    if (c.getAsJsonObject().get("shop").getAsString().equals(shop)) {
                        mine.add(c.getAsJsonObject());
                    }
                }
                int size = Integer.parseInt(q.get("size"));
                JsonArray page = new JsonArray();
                for (int i = (Integer.parseInt(q.get("page")) - 1) * size; i < mine.size() && page.size() < size; i++) {
                    page.add(coupon(mine.get(i)));
                }
                return page;
            }
            case "coupon/shopdetail": {
                user(q);
                JsonObject c = find("coupons", "id", q.get("id"));
                if (c == null) throw error("优惠券不存在");
                return coupon(c);
            }
            case "coupon/verification":
                return coupon(check(user(q), q.get("code")));
            case "coupon/verification_confirm": {
                JsonObject account = user(q);
                check(account, q.get("code"));
                find("codes", "code", q.get("code")).addProperty("used", true);
                JsonArray records = data.getAsJsonArray("records");
                JsonObject record = new JsonObject();
                record.addProperty("id", String.valueOf(records.size() + 1));
                record.addProperty("created", System.currentTimeMillis() / 1000);
                record.addProperty("code", q.get("code"));
                record.add("shop", account.get("shop"));
                records.add(record);
                return record(record);
            }
            case "coupon/usedlist": {
                String shop = user(q).get("shop").getAsString();
                JsonArray list = new JsonArray();
                JsonArray records = data.getAsJsonArray("records");
                for (int i = records.size() - 1; i >= 0; i--) {
                    if (records.get(i).getAsJsonObject().get("shop").getAsString().equals(shop)) {
                        list.add(record(records.get(i).getAsJsonObject()));
                    }
                }
                return list;
            }
            case "coupon/used_detail": {
                String shop = user(q).get("shop").getAsString();
                JsonObject record = find("records", "id", q.get("id"));
                if (record == null || !record.get("shop").getAsString().equals(shop)) throw error("记录不存在");
                return record(record);
            }
            case "feedback/index": {
                JsonObject account = user(q);
                if (q.get("content") == null || q.get("content").trim().isEmpty()) throw error("反馈内容不能为空");
                JsonObject feedback = new JsonObject();
                feedback.add("account", account.get("id"));
                feedback.addProperty("content", q.get("content"));
                feedback.addProperty("type", q.get("type"));
                data.getAsJsonArray("feedback").add(feedback);
                return new JsonObject();
            }
            default:
                throw error("接口不存在：" + route);
        }
    }

    private JsonObject user(Map<String, String> q) {
        JsonObject account = tokens.get(q.get("token"));
        if (account == null) throw error("登录已失效，请重新登录");
        return account;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(key).getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    /** The coupon behind a code that this account's shop may take now. */
    private JsonObject check(JsonObject account, String code) {
        JsonObject issued = find("codes", "code", code);
        if (issued == null) throw error("券码不存在");
        JsonObject c = find("coupons", "id", issued.get("coupon").getAsString());
        JsonElement shop = account.get("shop");
        if (!c.get("shop").equals(shop) && !c.getAsJsonArray("more_shops").contains(shop)) {
            throw error("该券不能在本店使用");
        }
        if (issued.get("used").getAsBoolean()) throw error("该券已使用");
        long now = System.currentTimeMillis() / 1000;
        if (now < c.get("start_date").getAsLong() || now > c.get("end_date").getAsLong()) {
            throw error("该券不在有效期内");
        }
        return c;
    }

    /** A coupon with its counts and shops, as the app's coupon beans read it. */
    private JsonObject coupon(JsonObject c) {
        JsonObject out = c.deepCopy();
        int issued = 0, used = 0;
        for (JsonElement row : data.getAsJsonArray("codes")) {
            if (row.getAsJsonObject().get("coupon").equals(c.get("id"))) {
                issued++;
                used += row.getAsJsonObject().get("used").getAsBoolean() ? 1 : 0;
            }
        }
        out.addProperty("remaind", c.get("amount").getAsInt() - issued);
        out.addProperty("used", String.valueOf(used));
        out.add("main_shop", find("shops", "id", c.get("shop").getAsString()));
        JsonArray more = new JsonArray();
        for (JsonElement id : c.getAsJsonArray("more_shops")) {
            more.add(find("shops", "id", id.getAsString()));
        }
        out.add("more_shop", more);
        return out;
    }

    /** A use record as the app's record beans read it. */
    private JsonObject record(JsonObject record) {
        JsonObject issued = find("codes", "code", record.get("code").getAsString());
        JsonObject out = new JsonObject();
        out.add("id", record.get("id"));
        out.add("created", record.get("created"));
        out.add("coupon", coupon(find("coupons", "id", issued.get("coupon").getAsString())));
        JsonObject code = new JsonObject();
        code.add("code", issued.get("code"));
        out.add("user_coupon", code);
        JsonObject user = new JsonObject();
        user.add("mobile", issued.get("mobile"));
        out.add("user", user);
        return out;
    }
}
