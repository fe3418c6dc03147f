// Stand-in for the vendor's API server (not part of the app); see the class comment.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's API server (not part of the app). A small working HTTP server on
 * 127.0.0.1 that answers what the app's own callers send and parse:
 * <ul>
 * <li>{@code POST .../api/appapi}, a form selected by {@code name}: {@code register} (1006),
 * {@code timesLogin} (1000), {@code account} (1001 and the line speed test), {@code setpass} (1003),
 * {@code use} (1002, recharge key), {@code targetedupgrade} (1010, version.json in the data dir), {@code cutRecord} (1037, the
 * account's cut records, paged). Any other name: code 2.</li>
 * <li>{@code GET .../num.txt} (1011, SplashActivity): the file num.txt in the data dir, GBK.</li>
 * <li>The catalogue, for a logged-in token (else code 20): {@code getCat} (1027), {@code getBrandList}
 * (1032), {@code getModelList} (1033), {@code getMembraneList} (1034), paged by {@code page_size} and
 * {@code page}, and {@code searchKeyword} (1035 in a category; 1036 with a {@code brand_id}). Read on
 * each request from the catalogue dir: {@code catalog/} in the data dir if it exists, else
 * {@code stubs/standin/catalog} (categories.json, brands.json, models.json, films.json). Images are
 * sent as full URLs on the request's Host, as the app strips that base before it stores them.</li>
 * <li>{@code GET .../upload/<path>}: the file upload/&lt;path&gt; of the catalogue dir; a film's cut file
 * {@code .../<name>.ecd} is the plain plot {@code plt/<name>.plt} of the catalogue dir in the coded
 * form the app decodes ({@link #encode}).</li>
 * <li>{@code cut} (1009, a film's membrane_id): uses one paid cut (code 18 when none are left),
 * records it for 1037 and answers the film's cut-file entry, coded.</li>
 * <li>{@code getparent} (1043, a user): the account's agent chain, none here (data [user], agent
 * ""), so back images are {@code /upload/backimg/<picture code>.jpg} of the catalogue dir.</li>
 * <li>The picture templates (:9012): {@code GET .../pic/sctype} (1014) lists the
 * categories of {@code pictures.json} in the catalogue dir, {@code GET .../pic/scpica?cate_id=&pages=}
 * (1015) a category's pictures as full URLs on the request's Host (pages 0 and 1 both give them).</li>
 * <li>The UV printer (:8090): {@code POST .../rest/createOrder}, multipart img
 * (Base64 JPEG), type (1 print, 2 save), imageName; each order is kept ({@link #orders}, the JPEG in
 * orders/ of the data dir) and answered {@code {"type":"success"}}.</li>
 * </ul>
 * The Host header and any path prefix are ignored, so the app's fixed hosts reach it too when the
 * JVM's http.proxyHost/http.proxyPort point here. Accounts live in {@code accounts.json} in the data
 * dir: user, pass, token, cuts (starts 0: unpaid), days, and records: the account's cuts, one object
 * per cut {create_time "yyyy-MM-dd HH:mm:ss", brand_name, brand_en_name, membrane_name,
 * membrane_en_name}, oldest first (a new account has none). Recharge is a billing stand-in: every key is
 * refused (code 21) and nothing is topped up; only tests make an account paid, via {@link #setCuts}.
 */
public class ApiServer {

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final File accountsFile;
    private final File numFile;
    private final File catalogDir;
    // user -> {pass, token, cuts, days, name1, Phone, key}
    private final JSONObject accounts;
    private final File ordersDir;
    /** The UV printer orders received, oldest first: type, imageName, file (the decoded JPEG). */
    public final List<Map<String, String>> orders = new ArrayList<>();

    private ApiServer(int port, File dataDir) throws IOException {
        dataDir.mkdirs();
        accountsFile = new File(dataDir, "accounts.json");
        numFile = new File(dataDir, "num.txt");
        ordersDir = new File(dataDir, "orders");
        catalogDir = new File(dataDir, "catalog").isDirectory() ? new File(dataDir, "catalog") : new File("stubs/standin/catalog");
        if (!accountsFile.exists()) {
            Files.write(accountsFile.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        }
        if (!numFile.exists()) {
            Files.write(numFile.toPath(), "{\"getNum\":\"0\"}".getBytes(Charset.forName("GBK")));
        }
        accounts = JSON.parseObject(new String(Files.readAllBytes(accountsFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. dataDir is created if missing. */
    public static ApiServer start(int port, File dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * For tests only (not reachable over HTTP): sets the cuts left of an existing account, which is
     * how a test makes an account paid.
     */
    public synchronized void setCuts(String user, int n) throws IOException {
        JSONObject account = accounts.getJSONObject(user);
        if (account == null) {
            throw new IllegalArgumentException("no account " + user);
        }
        account.put("cuts", n);
        save();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path != null && path.endsWith("/api/appapi")) {
                Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
                JSONObject reply = answer(form, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/");
                send(exchange, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path != null && path.endsWith("/pic/sctype")) {
                send(exchange, 200, "application/json; charset=UTF-8", pictureTypes(exchange).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path != null && path.endsWith("/pic/scpica")) {
                send(exchange, 200, "application/json; charset=UTF-8", pictures(exchange).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path != null && path.endsWith("/rest/createOrder")) {
                send(exchange, 200, "application/json; charset=UTF-8", createOrder(exchange).toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path != null && path.endsWith("/num.txt")) {
                send(exchange, 200, "text/plain; charset=GBK", Files.readAllBytes(numFile.toPath()));
            } else if (path != null && path.contains("/upload/")) {
                serveUpload(exchange, path.substring(path.indexOf("/upload/") + "/upload/".length()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject answer(Map<String, String> form, String uploadBase) throws IOException {
        String name = form.get("name");
        if ("register".equals(name)) {
            return register(form);
        } else if ("timesLogin".equals(name)) {
            return login(form.get("user"), form.get("pass"));
        } else if ("account".equals(name)) {
            return account(form.get("user"), form.get("token"));
        } else if ("setpass".equals(name)) {
            return setPass(form.get("token"), form.get("newpass"));
        } else if ("use".equals(name)) {
            return useKey(form.get("user"), form.get("token"), form.get("key"));
        } else if ("targetedupgrade".equals(name)) {
            return upgrade();
        } else if ("cutRecord".equals(name)) {
            return cutRecords(form);
        } else if ("getparent".equals(name)) {
            return parent(form.get("user"));
        } else if ("cut".equals(name)) {
            return cut(form.get("token"), form.get("membrane_id"));
        }
        if ("getCat".equals(name) || "getBrandList".equals(name) || "getModelList".equals(name)
                || "getMembraneList".equals(name) || "searchKeyword".equals(name)) {
            return byToken(form.get("token")) == null ? code(20) : catalogue(name, form, uploadBase);
        }
        return code(2);
    }

    // 1006: user, name1 (URL-encoded once more by the app), Phone, key, pass
    private JSONObject register(Map<String, String> form) throws IOException {
        String user = form.get("user");
        String pass = form.get("pass");
        String key = form.get("key");
        if (isEmpty(user) || isEmpty(pass) || isEmpty(key)) {
            return code(1);
        }
        if (accounts.containsKey(user)) {
            return code(11);
        }
        JSONObject account = new JSONObject(true);
        account.put("pass", pass);
        account.put("token", "");
        account.put("cuts", 0);
        account.put("days", 0);
        account.put("name1", decodeOnce(form.get("name1")));
        account.put("Phone", form.get("Phone"));
        account.put("key", key);
        accounts.put(user, account);
        save();
        return code(0);
    }

    // 1000: each login hands out a new token; an older token stops working (code 20)
    private JSONObject login(String user, String pass) throws IOException {
        JSONObject account = isEmpty(user) ? null : accounts.getJSONObject(user);
        if (account == null) {
            return code(7);
        }
        if (!account.getString("pass").equals(pass)) {
            return code(8);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        account.put("token", token);
        save();
        JSONObject reply = code(0);
        reply.put("token", token);
        return reply;
    }

    // 1001 and the line test: cuts left as "data", days as "auto_recharge_time"
    private JSONObject account(String user, String token) {
        JSONObject account = isEmpty(user) ? null : accounts.getJSONObject(user);
        if (account == null) {
            return code(7);
        }
        if (isEmpty(token) || !token.equals(account.getString("token"))) {
            return code(20);
        }
        JSONObject reply = code(0);
        reply.put("data", String.valueOf(account.getIntValue("cuts")));
        reply.put("is_times", 1);
        reply.put("auto_recharge_open_status", 0);
        reply.put("auto_recharge_time", String.valueOf(account.getIntValue("days")));
        return reply;
    }

    // 1003: the account is found by its token
    private JSONObject setPass(String token, String newPass) throws IOException {
        JSONObject account = byToken(token);
        if (account == null) {
            return code(20);
        }
        if (isEmpty(newPass)) {
            return code(1);
        }
        account.put("pass", newPass);
        save();
        return code(0);
    }

    // 1002: billing stand-in, no key is ever valid, nothing is topped up
    private JSONObject useKey(String user, String token, String key) {
        JSONObject account = isEmpty(user) ? null : accounts.getJSONObject(user);
        if (account == null) {
            return code(7);
        }
        if (isEmpty(token) || !token.equals(account.getString("token"))) {
            return code(20);
        }
        if (isEmpty(key)) {
            return code(1);
        }
        return code(21);
    }

    // 1027, 1032-1036: the made-up catalogue, highest list_order first
    private JSONObject catalogue(String name, Map<String, String> form, String uploadBase) throws IOException {
        JSONArray data = new JSONArray();
        if ("getCat".equals(name)) {
            for (JSONObject c : table("categories.json", null, null)) {
                data.add(row(c, uploadBase));
            }
            JSONObject reply = code(0);
            reply.put("data", data);
            return reply;
        }
        if ("searchKeyword".equals(name)) {
            String keyword = decodeOnce(form.get("keyword"));
            String key = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
            for (JSONObject b : table("brands.json", "cat_id", form.get("cat_id"))) {
                if (form.containsKey("brand_id") && !form.get("brand_id").equals(b.getString("id"))) {
                    continue;
                }
                for (JSONObject m : table("models.json", "brand_id", b.getString("id"))) {
                    if (key.isEmpty() || !(m.getString("name").toLowerCase(Locale.ROOT).contains(key)
                            || m.getString("en_name").toLowerCase(Locale.ROOT).contains(key))) {
                        continue;
                    }
                    JSONObject hit = new JSONObject(true);
                    hit.put("model_id", m.getIntValue("id"));
                    hit.put("model_name", m.getString("name"));
                    hit.put("model_en_name", m.getString("en_name"));
                    hit.put("brand_id", b.getIntValue("id"));
                    hit.put("brand_name", b.getString("name"));
                    hit.put("brand_en_name", b.getString("en_name"));
                    hit.put("img", uploadBase + m.getString("img"));
                    data.add(hit);
                }
            }
            JSONObject reply = code(0);
            reply.put("data", data);
            return reply;
        }
        List<JSONObject> rows;
        if ("getBrandList".equals(name)) {
            rows = table("brands.json", "cat_id", form.get("cat_id"));
        } else if ("getModelList".equals(name)) {
            rows = table("models.json", "brand_id", form.get("brand_id"));
        } else {
            rows = table("films.json", "model_id", form.get("model_id"));
        }
        int size = isEmpty(form.get("page_size")) ? Math.max(rows.size(), 1) : Integer.parseInt(form.get("page_size"));
        int page = isEmpty(form.get("page")) ? 1 : Integer.parseInt(form.get("page"));
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && i < page * size; i++) {
            data.add(row(rows.get(i), uploadBase));
        }
        JSONObject pages = new JSONObject(true);
        pages.put("total_page", (rows.size() + size - 1) / size);
        JSONObject reply = code(0);
        reply.put("data", data);
        reply.put("page", pages);
        return reply;
    }

    // rows of one catalogue file whose field equals value (all rows when field is null), by list_order descending
    private List<JSONObject> table(String file, String field, String value) throws IOException {
        JSONArray all = JSON.parseArray(new String(Files.readAllBytes(new File(catalogDir, file).toPath()), StandardCharsets.UTF_8));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < all.size(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (field == null || r.getString(field).equals(value)) {
                rows.add(r);
            }
        }
        rows.sort((a, b) -> b.getIntValue("list_order") - a.getIntValue("list_order"));
        return rows;
    }

    // one data entry as the app reads it; a film's files list goes out as the "more" string
    private static JSONObject row(JSONObject r, String uploadBase) {
        JSONObject out = new JSONObject(true);
        out.put("id", r.getIntValue("id"));
        out.put("name", r.getString("name"));
        out.put("en_name", r.getString("en_name"));
        out.put("img", uploadBase + r.getString("img"));
        if (r.containsKey("files")) {
            JSONObject more = new JSONObject(true);
            more.put("files", r.getJSONArray("files"));
            out.put("more", more.toJSONString());
            out.put("size", r.getString("size"));
            out.put("x", r.getString("x"));
            out.put("y", r.getString("y"));
            out.put("star", r.getIntValue("star"));
        }
        out.put("list_order", r.getIntValue("list_order"));
        return out;
    }

    // GET /upload/<path>: a file of the catalogue's upload folder
    private void serveUpload(HttpExchange exchange, String path) throws IOException {
        // a film's cut file <name>.ecd: the plain plot plt/<name>.plt beside the catalogue, coded
        if (path.endsWith(".ecd")) {
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            File plain = new File(catalogDir, "plt/" + name + ".plt");
            if (name.isEmpty() || name.startsWith(".") || !plain.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String text = new String(Files.readAllBytes(plain.toPath()), StandardCharsets.UTF_8);
            send(exchange, 200, "application/octet-stream", encode(text).getBytes(StandardCharsets.US_ASCII));
            return;
        }
        File root = new File(catalogDir, "upload").getCanonicalFile();
        File file = new File(root, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    // 1010: the published version, version.json of the data dir (apk_version, apk_version_name,
    // apk_information, apk_information_en, apk_url); without that file none (version 0)
    private JSONObject upgrade() throws IOException {
        File file = new File(numFile.getParentFile(), "version.json");
        JSONObject info = new JSONObject(true);
        info.put("apk_version", "0");
        info.put("apk_version_name", "");
        info.put("apk_information", "");
        info.put("apk_information_en", "");
        info.put("apk_url", "");
        if (file.exists()) {
            info.putAll(JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
        JSONObject reply = code(0);
        reply.put("isNeedUpdate", file.exists());
        reply.put("info", info);
        return reply;
    }

    // 1037: token, pageSize, page (1-based), start_date and end_date ("yyyy-MM-dd HH:mm:ss", both
    // included). total_page is 0 when nothing matches.
    private JSONObject cutRecords(Map<String, String> form) {
        JSONObject account = byToken(form.get("token"));
        if (account == null) {
            return code(20);
        }
        int pageSize;
        int page;
        try {
            pageSize = Integer.parseInt(form.get("pageSize"));
            page = Integer.parseInt(form.get("page"));
        } catch (NumberFormatException e) {
            return code(1);
        }
        if (pageSize <= 0 || page <= 0) {
            return code(1);
        }
        String start = form.get("start_date");
        String end = form.get("end_date");
        JSONArray matching = new JSONArray();
        JSONArray records = account.getJSONArray("records");
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                JSONObject record = records.getJSONObject(i);
                String time = record.getString("create_time");
                if (time != null && (start == null || time.compareTo(start) >= 0) && (end == null || time.compareTo(end) <= 0)) {
                    matching.add(record);
                }
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * pageSize; i < matching.size() && i < page * pageSize; i++) {
            data.add(matching.get(i));
        }
        JSONObject pageInfo = new JSONObject(true);
        pageInfo.put("total_page", (matching.size() + pageSize - 1) / pageSize);
        JSONObject reply = code(0);
        reply.put("page", pageInfo);
        reply.put("data", data);
        return reply;
    }

    // 1009: one paid cut of a catalogue film. No cuts left: code 18. Else the count goes down by
    // one, the cut is recorded (for 1037) and data is the film's cut-file entry {name, url} in the
    // coded form of the cut files (is_plt 0: the app decodes it; the shape comes from the file).
    private JSONObject cut(String token, String membraneId) throws IOException {
        JSONObject account = byToken(token);
        if (account == null) {
            return code(20);
        }
        List<JSONObject> films = isEmpty(membraneId) ? new ArrayList<JSONObject>() : table("films.json", "id", membraneId);
        if (films.isEmpty()) {
            return code(4);
        }
        if (account.getIntValue("cuts") <= 0) {
            return code(18);
        }
        JSONObject film = films.get(0);
        JSONObject model = table("models.json", "id", film.getString("model_id")).get(0);
        JSONObject brand = table("brands.json", "id", model.getString("brand_id")).get(0);
        account.put("cuts", account.getIntValue("cuts") - 1);
        JSONArray records = account.getJSONArray("records");
        if (records == null) {
            records = new JSONArray();
            account.put("records", records);
        }
        JSONObject record = new JSONObject(true);
        record.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        record.put("brand_name", brand.getString("name"));
        record.put("brand_en_name", brand.getString("en_name"));
        record.put("membrane_name", film.getString("name"));
        record.put("membrane_en_name", film.getString("en_name"));
        records.add(record);
        save();
        JSONObject reply = code(0);
        reply.put("data", encode(film.getJSONArray("files").getJSONObject(0).toJSONString()));
        reply.put("is_plt", 0);
        return reply;
    }

    // 1043: the user's agent chain; the stand-in has no agents
    private JSONObject parent(String user) {
        if (isEmpty(user) || !accounts.containsKey(user)) {
            return code(7);
        }
        JSONObject reply = code(0);
        JSONArray data = new JSONArray();
        data.add(user);
        reply.put("data", data);
        reply.put("agent", "");
        return reply;
    }

    // 1014: {"code":1,"data":{"tk":[{id, name, ename, children:[{url}]}]}}
    private JSONObject pictureTypes(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/";
        JSONArray tk = new JSONArray();
        for (Object o : pictureCategories()) {
            JSONObject c = (JSONObject) o;
            JSONObject t = new JSONObject(true);
            t.put("id", c.getIntValue("id"));
            t.put("name", c.getString("name"));
            t.put("ename", c.getString("ename"));
            JSONArray children = new JSONArray();
            for (Object pic : c.getJSONArray("pics")) {
                JSONObject child = new JSONObject();
                child.put("url", base + pic);
                children.add(child);
            }
            t.put("children", children);
            tk.add(t);
        }
        JSONObject data = new JSONObject();
        data.put("tk", tk);
        JSONObject reply = code(1);
        reply.put("data", data);
        return reply;
    }

    // 1015: cate_id, pages (0 or 1: the app asks for both and shows the last): {"code":0,"data":[{url}]}
    private JSONObject pictures(HttpExchange exchange) throws IOException {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/upload/";
        String query = exchange.getRequestURI().getQuery();
        Map<String, String> params = parseForm(query == null ? "" : query);
        JSONArray data = new JSONArray();
        for (Object o : pictureCategories()) {
            JSONObject c = (JSONObject) o;
            if (String.valueOf(c.getIntValue("id")).equals(params.get("cate_id"))) {
                for (Object pic : c.getJSONArray("pics")) {
                    JSONObject item = new JSONObject();
                    item.put("url", base + pic);
                    data.add(item);
                }
            }
        }
        JSONObject reply = code(0);
        reply.put("data", data);
        return reply;
    }

    private JSONArray pictureCategories() throws IOException {
        File file = new File(catalogDir, "pictures.json");
        return file.isFile() ? JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    // UV printer createOrder: multipart img (Base64 JPEG), type, imageName; the order is kept
    private synchronized JSONObject createOrder(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = readBody(exchange.getRequestBody());
        Map<String, String> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int n = part.indexOf("name=\"");
                int start = part.indexOf("\r\n\r\n");
                if (n >= 0 && start >= 0) {
                    String name = part.substring(n + 6, part.indexOf('"', n + 6));
                    String value = part.substring(start + 4);
                    parts.put(name, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
                }
            }
        }
        if (isEmpty(parts.get("img")) || isEmpty(parts.get("type"))) {
            JSONObject reply = new JSONObject();
            reply.put("type", "fail");
            return reply;
        }
        ordersDir.mkdirs();
        File jpeg = new File(ordersDir, (orders.size() + 1) + ".jpg");
        Files.write(jpeg.toPath(), Base64.getMimeDecoder().decode(parts.get("img")));
        Map<String, String> order = new HashMap<>();
        order.put("type", parts.get("type"));
        order.put("imageName", parts.get("imageName"));
        order.put("file", jpeg.getAbsolutePath());
        orders.add(order);
        JSONObject reply = new JSONObject();
        reply.put("type", "success");
        return reply;
    }

    /**
     * The coded form the app decodes (cut files *.ecd and the 1009 data): the text zero-padded to
     * 16-byte blocks, AES-128 of each block on its own (ECB) with a random 16-character key, Base64
     * without line breaks, then the key appended.
     */
    public static String encode(String plain) {
        try {
            String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            byte[] text = plain.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(text.length + 15) / 16 * 16];
            System.arraycopy(text, 0, padded, 0, text.length);
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(padded)) + key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject byToken(String token) {
        if (isEmpty(token)) {
            return null;
        }
        for (String user : accounts.keySet()) {
            JSONObject account = accounts.getJSONObject(user);
            if (token.equals(account.getString("token"))) {
                return account;
            }
        }
        return null;
    }

    private void save() throws IOException {
        String text = JSON.toJSONString(accounts, SerializerFeature.PrettyFormat);
        Files.write(accountsFile.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject code(int code) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        return reply;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String decodeOnce(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Standalone: {@code java standin.ApiServer [port] [dataDir]} (defaults 8080, ./standin-data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "standin-data");
        ApiServer s = start(port, dataDir);
        System.out.println("API stand-in on http://127.0.0.1:" + s.port() + " (data in " + dataDir.getAbsolutePath() + ")");
    }
}
