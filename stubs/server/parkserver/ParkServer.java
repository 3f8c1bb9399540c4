/**
 * Stand-in for the app's own server (everything under the string resource server_url,
 * http://127.0.0.1:18089/parkcharge/), which can't be had: a small JDK HTTP server on loopback,
 * JSON in and out, state in memory. Replies are {"code":..,"msg":..,"data":..}, code "0" = ok.
 * Sign-in always refuses (licence unpaid); an order is paid only through a test's markPaid call.
 */
package parkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ParkServer {
    private static final String PREFIX = "/parkcharge/";
    private static final String KEY = "parkserver-key";
    private static ParkServer current;

    /** What the server keeps for one park. */
    private static class Park {
        final Map<String, JSONObject> members = new LinkedHashMap<>(); // carNo -> fields + "recs"
        final Map<String, JSONObject> recs = new LinkedHashMap<>();    // recId -> park record
        final List<JSONObject> charges = new ArrayList<>();
        final JSONArray staff = new JSONArray();
        byte[] model;
    }

    private final HttpServer http;
    private final Map<String, Park> parks = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private int versionCode = 1;
    private String versionName = "1.0";

    private ParkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a fresh server on the port, stopping the one started before if still running. */
    public static synchronized ParkServer start(int port) {
        if (current != null) {
            current.stop();
        }
        try {
            current = new ParkServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return current;
    }

    public void stop() {
        http.stop(0);
        synchronized (ParkServer.class) {
            if (current == this) {
                current = null;
            }
        }
    }

    public synchronized void markPaid(String orderId) {
        put(orders.get(orderId), "paid", true);
    }

    public synchronized void putModel(String parkId, byte[] jar) {
        park(parkId).model = jar;
    }

    public synchronized void addEmployee(String parkId, String name, String phone) {
        park(parkId).staff.put(obj("name", name, "phone", phone));
    }

    public synchronized void setVersion(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    /** The park's members as uploaded, each with "recs": every charge record received for it. */
    public synchronized JSONArray members(String parkId) {
        return new JSONArray(park(parkId).members.values());
    }

    /** The park's records: {recId, carNo, carType, state, startTime (ms)}. */
    public synchronized JSONArray parkRecs(String parkId) {
        return new JSONArray(park(parkId).recs.values());
    }

    public synchronized int chargeRecCount(String parkId) {
        return park(parkId).charges.size();
    }

    /** Orders in creation order: {id, phone, amount, payType, paid}; ids are "1", "2", ... */
    public synchronized JSONArray orders() {
        return new JSONArray(orders.values());
    }

    public synchronized String password(String phone) {
        return passwords.get(phone);
    }

    private Park park(String parkId) {
        return parks.computeIfAbsent(parkId, k -> new Park());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String op = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = form(body);
        try {
            switch (op) {
                case "user/login":
                    reply(ex, "2", "软件未授权，请先购买", obj("phone", form.get("phone"), "auths", "", "payTypeCode", "0"));
                    break;
                case "user/updatePwd":
                    passwords.put(form.get("phone"), form.get("password"));
                    reply(ex, "0", "", null);
                    break;
                case "user/empList":
                    reply(ex, "0", "", park(form.get("parkId")).staff);
                    break;
                case "app/version":
                    reply(ex, "0", "", obj("versionCode", versionCode, "versionName", versionName));
                    break;
                case "member/upload":
                    memberUpload(new JSONArray(body));
                    reply(ex, "0", "", null);
                    break;
                case "member/downLoad":
                    reply(ex, "0", "", memberDownload(park(form.get("parkId"))));
                    break;
                case "parkRecSync/sync":
                    reply(ex, "0", "", parkRecSync(new JSONObject(body)));
                    break;
                case "caculate_model/download":
                    byte[] jar = park(form.get("parkId")).model;
                    send(ex, jar == null ? 404 : 200, "application/octet-stream", jar == null ? new byte[0] : jar);
                    break;
                case "app_pay/uniOrder":
                    reply(ex, "0", "", uniOrder(new JSONObject(body)));
                    break;
                case "app_pay/orderQuery":
                    JSONObject order = orders.get(form.get("orderId"));
                    if (order != null && order.getBoolean("paid")) {
                        reply(ex, "0", "", obj("id", order.getString("id"), "state", "1"));
                    } else {
                        reply(ex, "1", "订单未支付", null);
                    }
                    break;
                default:
                    send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException | ParseException e) {
            reply(ex, "1", "请求数据有误：" + e.getMessage(), null);
        }
    }

    /** Each member replaces the fields stored under parkId + carNo; its recs are added to the stored ones. */
    private void memberUpload(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject in = array.getJSONObject(i);
            Map<String, JSONObject> members = park(in.getString("parkId")).members;
            JSONObject m = members.computeIfAbsent(in.getString("carNo"), k -> obj("recs", new JSONArray()));
            JSONArray recs = (JSONArray) in.remove("recs");
            for (int j = 0; recs != null && j < recs.length(); j++) {
                m.getJSONArray("recs").put(recs.get(j));
            }
            for (Iterator<String> it = in.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, in.get(k));
            }
        }
    }

    private JSONArray memberDownload(Park park) throws JSONException, ParseException {
        JSONArray out = new JSONArray();
        for (JSONObject m : park.members.values()) {
            JSONObject r = obj("charges", m.optDouble("charges", 0));
            for (String k : new String[]{"carNo", "name", "phone", "cardNo", "studentNo", "type", "spaceType", "spaceNo"}) {
                if (!m.isNull(k)) { // a field never uploaded is left out
                    r.put(k, m.getString(k));
                }
            }
            for (String k : new String[]{"startTime", "endTime"}) {
                if (!m.isNull(k)) {
                    r.put(k, millis(m.getString(k)));
                }
            }
            out.put(r);
        }
        return out;
    }

    private JSONArray parkRecSync(JSONObject in) throws JSONException, ParseException {
        Park park = park(in.getString("parkId"));
        JSONArray recs = in.getJSONArray("parkRecs");
        for (int i = 0; i < recs.length(); i++) {
            JSONObject r = recs.getJSONObject(i);
            park.recs.put(r.getString("recId"), obj("recId", r.getString("recId"), "carNo", r.getString("carNo"),
                    "carType", r.getInt("carType"), "state", r.getString("state"), "startTime", millis(r.getString("startTime"))));
        }
        JSONArray charges = in.getJSONArray("chargeRecs");
        for (int i = 0; i < charges.length(); i++) {
            park.charges.add(charges.getJSONObject(i));
        }
        return new JSONArray(park.recs.values());
    }

    private JSONObject uniOrder(JSONObject in) throws JSONException {
        String id = String.valueOf(orders.size() + 1);
        orders.put(id, obj("id", id, "phone", in.optString("phone"), "amount", in.optString("totalAmount"),
                "payType", in.optString("payType"), "paid", false));
        // WeChat's app-pay fields (key order), signed over key=value pairs plus the server key
        String[] f = {"appid", "wxparkserver", "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "package", "Sign=WXPay", "partnerid", "1900000000", "prepayid", "wx" + System.currentTimeMillis() + id,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000)};
        StringBuilder toSign = new StringBuilder();
        for (int i = 0; i < f.length; i += 2) {
            toSign.append(f[i]).append('=').append(f[i + 1]).append('&');
        }
        JSONObject data = obj((Object[]) f).put("sign", md5(toSign.append("key=").append(KEY).toString()));
        return obj("data", data, "orderResp", obj("id", id));
    }

    private static void reply(HttpExchange ex, String code, String msg, Object data) throws IOException {
        byte[] res = obj("code", code, "msg", msg, "data", data).toString().getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "application/json;charset=UTF-8", res);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /** A form body (a=1&b=2); empty for a JSON body. */
    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.startsWith("{") || body.startsWith("[") ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static long millis(String dateTime) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
    }

    private static String md5(String s) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
