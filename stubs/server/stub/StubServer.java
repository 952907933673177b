/*
 * Stand-in for the app's PHP server (scujoo/ and api/ at 203.0.113.x), which can't be had here.
 * A small working replacement on the JDK's HttpServer: one port serves both prefixes, a request is
 * dispatched on its file name, and the data lives in memory, seeded from stubs/data.json (talk days
 * there are offsets from today). Replies are what the app parses: code 200 ok, 201 failed.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

public class StubServer {
    private static final String[] TABLES = {"recruits", "demands", "internships"};
    private static final String[] PROFILE = {"name", "sex", "native_place", "academy", "major", "email"};

    /** File names that answer code 201, for tests of the app's failure paths. */
    public final Set<String> failing = new HashSet<>();
    /** While closed, requests wait before they are answered, for tests of replies that come late. */
    public volatile CountDownLatch gate = new CountDownLatch(0);

    private final HttpServer server;
    private JSONObject data;
    private int nextId;

    public StubServer() throws Exception {
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                gate.await();
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Puts the seed data back in place. */
    public synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8));
        nextId = 100;
        failing.clear();
        gate.countDown();
        for (JSONObject recruit : rows("recruits")) {
            recruit.put("recruitTime", LocalDate.now().plusDays(recruit.getInt("day")) + " " + recruit.getString("time"));
        }
    }

    /** The row of a table whose key equals value, or null. */
    public synchronized JSONObject find(String table, String key, Object value) throws JSONException {
        for (JSONObject row : rows(table)) {
            if (String.valueOf(row.opt(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    private List<JSONObject> rows(String table) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.getJSONArray(table);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        if (name.endsWith(".png")) {
            int height = name.startsWith("ad") ? 120 : 320;
            BufferedImage image = new BufferedImage(320, height, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(name.hashCode() & 0xffffff));
            graphics.fillRect(0, 0, 320, height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            body = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            InputStream in = exchange.getRequestBody();
            params.putAll(params(new String(readAll(in), StandardCharsets.UTF_8)));
            JSONObject reply;
            try {
                reply = failing.contains(name) ? fail() : reply(name, params);
            } catch (JSONException | NumberFormatException e) {
                reply = fail();
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private JSONObject reply(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "login.php": {
                if (p.get("username") == null || p.get("password") == null) {
                    return fail().put("type", 100);
                }
                JSONObject user = find("users", "username", p.get("username"));
                if (user == null) {
                    return fail().put("type", 102);
                }
                return user.getString("password").equals(p.get("password")) ? ok(user) : fail().put("type", 103);
            }
            case "register.php": {
                String username = p.get("username");
                if (empty(username) || empty(p.get("password")) || empty(p.get("email"))
                        || find("users", "username", username) != null) {
                    return fail();
                }
                JSONObject user = new JSONObject().put("id", nextId++).put("username", username)
                        .put("password", p.get("password")).put("header", JSONObject.NULL);
                for (String key : PROFILE) {
                    user.put(key, key.equals("email") ? p.get("email") : JSONObject.NULL);
                }
                data.getJSONArray("users").put(user);
                return ok(null);
            }
            case "forget_pw.php": {
                JSONObject user = find("users", "username", p.get("username"));
                if (user == null || empty(p.get("password")) || !user.optString("email").equals(p.get("email"))) {
                    return fail();
                }
                user.put("password", p.get("password"));
                return ok(null);
            }
            case "revise_inf.php": {
                JSONObject user = find("users", "id", p.get("id"));
                if (user == null) {
                    return fail();
                }
                for (String key : PROFILE) {
                    user.put(key, p.get(key) == null ? JSONObject.NULL : p.get(key));
                }
                return ok(null);
            }
            case "hot_home.php":
                return ok(new JSONObject().put("recruit", hottest(0)).put("demand", hottest(1)).put("internship", hottest(2)));
            case "load_ad.php":
                return ok(data.getJSONArray("ads"));
            case "recruit_date.php": {
                String[] ymd = p.get("date").split("-");
                String day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])).toString();
                JSONArray list = new JSONArray();
                for (JSONObject recruit : rows("recruits")) {
                    if (recruit.getString("recruitTime").startsWith(day + " ")) {
                        list.put(pick(recruit, "id", "name", "recruitTime", "recruitPlace"));
                    }
                }
                return ok(list);
            }
            case "demand.php":
            case "internship.php": {
                JSONArray list = new JSONArray();
                for (JSONObject row : rows(name.replace(".php", "s"))) {
                    list.put(pick(row, "id", "name", "publishTime", "position"));
                }
                return ok(list);
            }
            case "content_recruit.php":
            case "content_demand.php":
            case "content_internship.php": {
                int type = type(name.substring(8));
                JSONObject entry = find(TABLES[type], "id", p.get("id"));
                if (entry == null) {
                    return fail();
                }
                boolean collect = record(p.get("userId"), type, p.get("id")) != null;
                return ok(new JSONObject(entry.toString()).put("collect", collect));
            }
            case "auto_increase_hit.php": {
                JSONObject entry = find(TABLES[Integer.parseInt(p.get("type"))], "id", p.get("id"));
                if (entry == null) {
                    return fail();
                }
                entry.put("hit", entry.getInt("hit") + 1);
                return ok(null);
            }
            case "collect_recurit.php":
            case "collect_demand.php":
            case "collect_internship.php": {
                int type = type(name.substring(8));
                if (find("users", "id", p.get("userId")) == null || find(TABLES[type], "id", p.get("messageId")) == null) {
                    return fail();
                }
                if (record(p.get("userId"), type, p.get("messageId")) == null) {
                    data.getJSONArray("records").put(newRecord(p.get("userId"), type, p.get("deadline"))
                            .put("messageId", Integer.parseInt(p.get("messageId"))));
                }
                return ok(null);
            }
            case "collect_delete_recurit.php":
            case "collect_delete_demand.php":
            case "collect_delete_internship.php": {
                JSONObject record = record(p.get("userId"), type(name.substring(15)), p.get("messageId"));
                if (record == null) {
                    return fail();
                }
                data.getJSONArray("records").remove(rows("records").indexOf(record));
                return ok(null);
            }
            case "add_self.php":
                if (find("users", "id", p.get("userId")) == null || empty(p.get("name"))) {
                    return fail();
                }
                data.getJSONArray("records").put(newRecord(p.get("userId"), 3, p.get("deadline")).put("name", p.get("name"))
                        .put("position", empty(p.get("position")) ? JSONObject.NULL : p.get("position"))
                        .put("publishTime", LocalDate.now().toString()));
                return ok(null);
            case "recruit_collect.php":
            case "demand_collect.php":
            case "internship_collect.php":
            case "query_self_add.php": {
                int type = name.startsWith("query") ? 3 : type(name);
                JSONArray list = new JSONArray();
                for (JSONObject record : rows("records")) {
                    if (record.getInt("type") == type && String.valueOf(record.get("userId")).equals(p.get("userId"))) {
                        JSONObject item = pick(record, "id", "deadline", "apply_status", "apply_position");
                        JSONObject source = type == 3 ? record : find(TABLES[type], "id", record.get("messageId"));
                        list.put(item.put("name", source.get("name")).put("position", source.get("position"))
                                .put("publishTime", source.opt(type == 0 ? "recruitTime" : "publishTime")));
                    }
                }
                return ok(list);
            }
            case "edit_collect_deadline.php":
            case "edit_collect_apply_status.php":
            case "edit_collect_apply_position.php": {
                String key = name.substring(13, name.length() - 4);
                JSONObject record = find("records", "id", p.get("id"));
                if (record == null || !String.valueOf(record.get("type")).equals(p.get("type")) || p.get(key) == null) {
                    return fail();
                }
                record.put(key, key.equals("apply_status") ? (Object) Integer.parseInt(p.get(key)) : p.get(key));
                return ok(null);
            }
            default:
                return null;
        }
    }

    /** 0 recruit, 1 demand, 2 internship, from a name such as "recurit.php" or "demand_collect.php". */
    private static int type(String name) {
        return name.startsWith("rec") ? 0 : name.startsWith("demand") ? 1 : 2;
    }

    private JSONObject record(String userId, int type, String messageId) throws JSONException {
        for (JSONObject record : rows("records")) {
            if (record.getInt("type") == type && String.valueOf(record.get("userId")).equals(userId)
                    && String.valueOf(record.opt("messageId")).equals(messageId)) {
                return record;
            }
        }
        return null;
    }

    private JSONObject newRecord(String userId, int type, String deadline) throws JSONException {
        return new JSONObject().put("id", nextId++).put("userId", Integer.parseInt(userId)).put("type", type)
                .put("deadline", empty(deadline) ? "0000-00-00" : deadline).put("apply_status", 0)
                .put("apply_position", JSONObject.NULL);
    }

    /** The five most hit entries of a kind, in the fields (and spellings) that the hot list reads. */
    private JSONArray hottest(int type) throws JSONException {
        List<JSONObject> list = rows(TABLES[type]);
        list.sort((a, b) -> b.optInt("hit") - a.optInt("hit"));
        JSONArray array = new JSONArray();
        for (JSONObject row : list.subList(0, Math.min(5, list.size()))) {
            array.put(type == 0
                    ? pick(row, "id", "name").put("recuritTime", row.get("recruitTime")).put("recuritPlace", row.get("recruitPlace"))
                    : pick(row, "id", "name", "publishTime", "position"));
        }
        return array;
    }

    private static JSONObject pick(JSONObject row, String... keys) throws JSONException {
        JSONObject object = new JSONObject();
        for (String key : keys) {
            object.put(key, row.get(key));
        }
        return object;
    }

    private static JSONObject ok(Object result) throws JSONException {
        JSONObject reply = new JSONObject().put("code", 200);
        return result == null ? reply : reply.put("data", result);
    }

    private static JSONObject fail() throws JSONException {
        return new JSONObject().put("code", 201);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
