// Stands in for the app's API server, for its image store (the Aliyun OSS PutObject of util/ImageUploader) and for
// the APK download of the update dialog: one in-memory server over the JDK's HttpServer, speaking the app's envelope.
package server;

/*
 * Envelope: every API call is POST <baseUrl()><path> with one form field "data" = CryptoUtil.aesEncrypt(JSON of the
 * params, every value a string, with "sign", "device" and, once logged in, "id" + "token"). Every answer is HTTP 200
 * {"code":..,"msg":..,"data":CryptoUtil.aesEncrypt(JSON)}: 200 done, 400 business error with a readable msg,
 * 401 missing or wrong token, 602 checkVersion when the app is current, 9999 checkVersion with the update's data when
 * the newer version is forced ("is_force":"1"). A path no endpoint has: HTTP 404.
 * Also served: GET <baseUrl()>protocolOwner and privacyPolicy (pages), the public page of a work at previewUrl()+id
 * (a GET counts a visit, a POST of name/mobile is a form submission), PUT/GET of uploaded objects at
 * <host>/images/<name> (the OSS SDK reaches it as an HTTP proxy: see getStsToken in Endpoints), and the APK given
 * at start at <host>/download/<its file name>.
 *
 * State file (optional JSON; every key optional; times are unix seconds, a missing one is the start time; ids are
 * strings, missing ones are made):
 * {
 *   "users": [{"id":"1","mobile":"13800000001","password":"abc123","name":"张三","avatar":"","sex":"1",
 *              "birthdaty":"","wx_id":"","wx_name":"","wx_avatar":""}],
 *       "password" is plain text: the server keeps CryptoUtil.md5(password) and compares it with the md5 the app sends
 *   "works": [{"id":"101","user_id":"1","title":"","desc":"","cover":"","status":2,  (0 draft, 1 changed since
 *              published, 2 published) "created_at":0,"updated_at":0,"deleted_at":0,  (not 0: in the recycle bin
 *              since then, kept 30 days) "form_notify":true,"last_client":"mobile","pages":"1","loading_page":"",
 *              "auto_page":"0","auto_time":"","is_loop":"0","show_page":"0","access_wechat":"0"}],
 *   "templates": [the keys of works, without user_id],
 *   "submissions": [{"id":"","works_id":"101","created_at":0,"client_name":"","client_avatar":"","read":false,
 *                    "imported":false,"content":{"name":"李四","mobile":"13900000002"}}],  (the form's fields)
 *   "visits": [{"works_id":"101","time":0,"visitor":"v1"}],  (pv counts visits, uv distinct visitors)
 *   "shares": [{"works_id":"101","time":0,"scene":"wechat"}],
 *   "contacts": [{"id":"","user_id":"1","name":"","mobile":"","source":0}],
 *   "msg_templates": [{"id":"","user_id":"1","title":"","content":""}],
 *   "send_records": [{"id":"","user_id":"1","contacts_id":"5,6","name":"A,B","mobile":"139..,137..",
 *                     "content":"","works_id":"","status":"1"}],  (1 sent, 3 failed)
 *   "notices": [{"id":"","user_id":"1","content":"","created_at":0,"read":false}],  (system notices)
 *   "pics": [{"id":"","user_id":"1","pic":"http://..."}],  (the cloud gallery; uploads are added to it)
 *   "version": {"app_version":"1.0.2","notice":"","is_force":"0"},  (newer than the app's: checkVersion offers it)
 *   "carrier_tokens": {"<one-tap login token>":"<mobile>"},
 *   "send_delay_ms": 2000  (how long a new SMS send stays "sending")
 * }
 * SMS codes (getIdentify) are random; they are printed on stdout and smsCode(mobile) gives them.
 */

import cn.lansabex.hyt_android.util.CryptoUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    static final String API_PATH = "/api/public/index.php/api/V1_0_0/";
    static final String PREVIEW_PATH = "/hyt/preview/src/views/h5-swiper.html";
    static final String BUCKET = "hyt";
    /** Where the uploads go; getStsToken gives it as the directory of the object keys. */
    static final String DIRECTORY = "images/";
    static final String SIGN_SECRET = "APP_SECRET_PLACEHOLDER";
    private static final SecureRandom RANDOM = new SecureRandom();

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final State state;
    final File apk;
    /** token → user id */
    final Map<String, String> sessions = new HashMap<>();
    /** mobile + "|" + type → {code, millis sent} */
    final Map<String, String[]> codes = new HashMap<>();
    /** STS SecurityToken → user id */
    final Map<String, String> stsTokens = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private final Endpoints endpoints;
    private HttpServer http;
    private ExecutorService pool;

    private ApiServer(State state, File apk) {
        this.state = state;
        this.apk = apk;
        this.endpoints = new Endpoints(this);
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free one), with the state file's data and the APK to serve, if given. */
    public static ApiServer start(int port, File stateOrNull, File apkOrNull) throws IOException {
        ApiServer s = new ApiServer(State.load(stateOrNull, new Gson()), apkOrNull);
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String host() {
        return "http://127.0.0.1:" + port();
    }

    /** The API base, with its trailing slash: the value for the app's hyt.api.base. */
    public String baseUrl() {
        return host() + API_PATH;
    }

    /** The public page of a work, ending in "workId=" like the app's workPreviewUrl. */
    public String previewUrl() {
        return host() + PREVIEW_PATH + "?workId=";
    }

    /** The last SMS code sent to this mobile (what the phone would have received), or null. */
    public synchronized String smsCode(String mobile) {
        String[] last = null;
        for (Map.Entry<String, String[]> e : codes.entrySet()) {
            if (e.getKey().startsWith(mobile + "|") && (last == null || Long.parseLong(e.getValue()[1]) >= Long.parseLong(last[1]))) {
                last = e.getValue();
            }
        }
        return last == null ? null : last[0];
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Args: [port (default 8080)] [state file or -] [apk file or -]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File state = args.length > 1 && !args[1].equals("-") ? new File(args[1]) : null;
        File apk = args.length > 2 && !args[2].equals("-") ? new File(args[2]) : null;
        ApiServer s = start(port, state, apk);
        System.out.println("API server: " + s.baseUrl());
        System.out.println("Work pages: " + s.previewUrl() + "<id>");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            String name = path.startsWith(API_PATH) ? path.substring(API_PATH.length()) : null;
            if (name != null && method.equals("POST") && endpoints.has(name)) {
                api(ex, name);
            } else if (name != null && method.equals("GET") && (name.equals("protocolOwner") || name.equals("privacyPolicy"))) {
                boolean terms = name.equals("protocolOwner");
                send(ex, 200, "text/html;charset=utf-8", page(terms ? "用户协议" : "隐私政策", terms
                        ? "<p>使用本应用即表示您同意本协议。您对账号下的作品、联系人和短信内容负责。</p>"
                        : "<p>我们只为提供服务收集您的手机号、作品、表单数据和联系人，不会向第三方出售。</p>"));
            } else if (path.equals(PREVIEW_PATH)) {
                preview(ex);
            } else if (path.startsWith("/" + DIRECTORY)) {
                object(ex, path.substring(1));
            } else if (apk != null && method.equals("GET") && path.equals("/download/" + apk.getName())) {
                ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                ex.sendResponseHeaders(200, apk.length());
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(apk.toPath(), out);
                }
            } else {
                send(ex, 404, "text/plain;charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        Map<String, String> form = query(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
        Endpoints.Req r = new Endpoints.Req();
        int code = 200;
        Object data;
        try {
            r.p = params(form.get("data"));
            synchronized (this) {
                data = endpoints.call(name, r);
            }
        } catch (Endpoints.Fail f) {
            code = f.code;
            r.msg = f.getMessage();
            data = f.data;
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("msg", r.msg);
        out.addProperty("data", CryptoUtil.aesEncrypt(data == null ? "{}" : gson.toJson(data)));
        send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    /** Decrypts the "data" field into the params and checks the sign inside it. */
    private Map<String, String> params(String data) {
        JsonObject o = null;
        try {
            o = gson.fromJson(CryptoUtil.aesDecrypt(data == null ? "" : data), JsonObject.class);
        } catch (Exception e) {
            // not our ciphertext or not JSON: answered below
        }
        if (o == null) throw new Endpoints.Fail(400, "参数错误");
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        }
        String sign = "";
        try {
            sign = CryptoUtil.aesDecrypt(p.containsKey("sign") ? p.get("sign") : "");
        } catch (Exception e) {
            // a sign that doesn't decrypt is refused below
        }
        if (!sign.startsWith(SIGN_SECRET + "@") || sign.split("@", -1).length != 4) throw new Endpoints.Fail(400, "签名错误");
        return p;
    }

    /** A work's public page: a GET of a published work counts a visit, a POST of its form is a submission. */
    private void preview(HttpExchange ex) throws IOException {
        String id = query(ex.getRequestURI().getRawQuery()).getOrDefault("workId", "");
        String visitor = null;
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                if (c.trim().startsWith("hyt_visitor=")) visitor = c.trim().substring("hyt_visitor=".length());
            }
        }
        if (visitor == null) {
            visitor = hex(8);
            ex.getResponseHeaders().add("Set-Cookie", "hyt_visitor=" + visitor + "; Path=/");
        }
        Map<String, String> form = ex.getRequestMethod().equals("POST")
                ? query(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)) : null;
        String body;
        synchronized (this) {
            State.Work w = state.work(id);
            boolean live = w != null && w.deleted_at == 0 && w.status > 0;
            if (w == null || w.deleted_at != 0) w = state.template(id);
            if (w == null) {
                send(ex, 404, "text/html;charset=utf-8", page("作品不存在", "<p>作品不存在或已删除</p>"));
                return;
            }
            String done = "";
            if (live && form != null) {
                State.Submission x = new State.Submission();
                x.id = state.nextId();
                x.works_id = w.id;
                x.created_at = now();
                x.client_name = form.getOrDefault("name", "");
                for (String k : new String[]{"name", "mobile"}) {
                    if (!form.getOrDefault(k, "").isEmpty()) x.content.put(k, form.get(k));
                }
                state.submissions.add(x);
                done = "<p>提交成功</p>";
            } else if (live) {
                State.Visit v = new State.Visit();
                v.works_id = w.id;
                v.time = now();
                v.visitor = visitor;
                state.visits.add(v);
            }
            String title = w.title.isEmpty() ? "未命名场景" : w.title;
            body = "<h1>" + esc(title) + "</h1><p>" + esc(w.desc) + "</p>"
                    + (w.cover.isEmpty() ? "" : "<img style=\"max-width:100%\" src=\"" + esc(w.cover) + "\">") + done
                    + (live ? "<form method=\"post\"><input name=\"name\" placeholder=\"姓名\"><input name=\"mobile\""
                    + " placeholder=\"手机号\"><button>提交</button></form>" : "");
            send(ex, 200, "text/html;charset=utf-8", page(title, body));
        }
    }

    /** The OSS bucket, whose domain is this server: PUT stores an object (STS token required), GET serves it. */
    private void object(HttpExchange ex, String key) throws IOException {
        if (ex.getRequestMethod().equals("PUT")) {
            String user;
            synchronized (this) {
                // Only the STS token is checked here; OSS also verifies the request's
                // Authorization signature, made with the temporary AccessKeySecret, and the
                // token's expiry.
                user = stsTokens.get(String.valueOf(ex.getRequestHeaders().getFirst("x-oss-security-token")));
            }
            if (user == null) {
                send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidAccessKeyId"
                        + "</Code><Message>The security token you provided is invalid.</Message></Error>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = read(ex.getRequestBody());
            String etag;
            try {
                etag = hexOf(MessageDigest.getInstance("MD5").digest(bytes)).toUpperCase(Locale.ROOT);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            synchronized (this) {
                objects.put(key, bytes);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                objectTypes.put(key, type == null ? "application/octet-stream" : type);
                State.Pic pic = new State.Pic();
                pic.id = state.nextId();
                pic.user_id = user;
                pic.pic = host() + "/" + key;
                pic.created_at = now();
                state.pics.add(pic);
            }
            ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", hex(12));
            send(ex, 200, "application/xml", new byte[0]);
        } else {
            byte[] bytes;
            String type;
            synchronized (this) {
                bytes = objects.get(key);
                type = objectTypes.get(key);
            }
            // A missing object answers in plain text here; OSS answers 404 with an XML Error whose
            // Code is NoSuchKey.
            if (bytes == null) send(ex, 404, "text/plain;charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type, bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] page(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        try {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                if (!m.containsKey(k)) m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String fmt(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hexOf(b);
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
