// Stand-in for the app's OA server, which is not ours and can't be had: a small working replacement
// on the JDK's HTTP server. State lives in memory (Store), seeded from oaserver/seed.json.
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POST /oa/api takes {"method":name,"params":{...}} and answers {"errorCode":0,"result":...}; a failure
 * answers a non-zero errorCode with the message as result and as errorDesc (which the work log screens read).
 * A form POST to /oa/uploadwrite calls that method with the form's fields as params. GET /oa/files/name and
 * /oa/attach/id serve files. Requests are handled one at a time, so the handlers need no locking.
 */
public final class OaServer {

    /** One server method: reads the request's params and returns the reply's result. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** A refusal: the reply carries this code and the message. */
    public static class Fail extends Exception {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A result whose fields stand beside errorCode instead of under result. */
    static final class TopLevel {
        final JSONObject fields;

        TopLevel(JSONObject fields) {
            this.fields = fields;
        }
    }

    /** The params of one call and the address the client used to reach the server. */
    public static final class Request {
        public final JSONObject params;
        /** "http://host:port/", from the Host header. */
        public final String base;

        Request(JSONObject params, String base) {
            this.params = params;
            this.base = base;
        }

        /** The first of the keys present (userid or userId, say) as a string, else "". */
        public String str(String... keys) {
            for (String k : keys) {
                if (params.has(k) && !params.isNull(k)) {
                    return params.optString(k);
                }
            }
            return "";
        }
    }

    final Store store;
    private final HttpServer http;
    private final Map<String, Handler> methods = new HashMap<>();

    private OaServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        Accounts.register(this);
        Counts.register(this);
        Attendance.register(this);
        WorkLog.register(this);
        Cars.register(this);
        Passwords.register(this);
        BookSchedule.register(this);
        Notices.register(this);
        Bookings.register(this);
        Mail.register(this);
        Requests.register(this);
        Documents.register(this);
    }

    /** Adds a method to the endpoint. */
    void on(String method, Handler handler) {
        methods.put(method, handler);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static OaServer start(int port) {
        try {
            HttpServer http = HttpServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            OaServer server = new OaServer(http, Store.seed());
            http.createContext("/oa/api", server::api);
            http.createContext("/oa/uploadwrite", server::api);
            http.createContext("/oa/files/", ex -> server.send(ex, server.store.file(tail(ex, "/oa/files/"))));
            http.createContext("/oa/attach/", ex -> server.send(ex, server.store.attachment(tail(ex, "/oa/attach/"))));
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Publishes a release to the update check: the version appSession offers from now on. */
    public void release(String appbbh) {
        try {
            store.app.put("appbbh", appbbh);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void main(String[] args) {
        OaServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("OA server stand-in at " + server.url());
        System.out.println("chat server stand-in at " + Chat.start(server, args.length > 1 ? Integer.parseInt(args[1]) : 5222).address());
    }

    private void api(HttpExchange ex) throws IOException {
        int code = 0;
        Object result;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new Fail(405, "只接受 POST");
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = ex.getRequestURI().getPath().equals("/oa/api") ? new JSONObject(text) : form(ex, text);
            String method = body.optString("method");
            Handler handler = methods.get(method);
            if (handler == null) {
                throw new Fail(404, "未知方法：" + method);
            }
            JSONObject params = body.optJSONObject("params");
            String host = ex.getRequestHeaders().getFirst("Host");
            result = handler.handle(new Request(params != null ? params : new JSONObject(),
                    "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/"));
        } catch (Fail f) {
            code = f.code;
            result = f.getMessage();
        } catch (JSONException e) {
            code = 400;
            result = "请求格式错误：" + e.getMessage();
        } catch (Exception e) {
            code = 500;
            result = "服务器错误：" + e;
        }
        String reply;
        try {
            reply = (result instanceof TopLevel ? ((TopLevel) result).fields : new JSONObject().put("result", result))
                    .put("errorCode", code).putOpt("errorDesc", code != 0 ? result : null).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** A form post to /oa/<method> (uploadwrite): its fields are the params. */
    private static JSONObject form(HttpExchange ex, String text) throws JSONException {
        JSONObject params = new JSONObject();
        for (String field : text.split("&")) {
            String[] kv = field.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return new JSONObject().put("method", tail(ex, "/oa/")).put("params", params);
    }

    private void send(HttpExchange ex, byte[] file) throws IOException {
        if (file == null) {
            write(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        write(ex, 200, file);
    }

    private static void write(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String tail(HttpExchange ex, String prefix) {
        return ex.getRequestURI().getPath().substring(prefix.length());
    }
}
