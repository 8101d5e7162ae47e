// Stand-in for the TV portal server, which cannot be had here; see the README.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's TV portal server, which can't be had here (README). It answers the
 * requests of shared/PORTAL.md from its catalogue (catalogue.json beside this file) and its own
 * state: logins by caller address, each user's packs, purchases and history. It routes on the
 * path alone, whatever host a URL names: the app reaches it through the JVM's
 * http.proxyHost/http.proxyPort.
 */
public class PortalServer {
    private static final long DAY = 24L * 3600 * 1000;
    private final JSONObject catalogue;
    private final byte[] image;
    private final String host;
    private final Map<String, Login> logins = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private HttpServer server;
    /** How long a login lasts; afterwards paid plays and registrations answer Session "-84". */
    public long sessionMillis;

    static class User {
        String msisdn, password;
        Map<Integer, Long> packs = new LinkedHashMap<>();
        List<Integer> bought = new ArrayList<>();
        JSONArray history = new JSONArray();
    }

    static class Login {
        User user;
        long expires;
    }

    public PortalServer(File dir) throws Exception {
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), "UTF-8"));
        image = Files.readAllBytes(new File(dir, "placeholder.png").toPath());
        host = catalogue.getString("host");
        sessionMillis = catalogue.getLong("sessionSeconds") * 1000;
        JSONArray list = catalogue.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            User user = new User();
            user.msisdn = list.getJSONObject(i).getString("msisdn");
            user.password = list.getJSONObject(i).getString("password");
            users.put(user.msisdn, user);
        }
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one) and returns the port. */
    public int start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Ends every login's session, as its set time passing does. */
    public synchronized void endSessions() {
        for (Login login : logins.values()) login.expires = 0;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = new PortalServer(new File("stubs/portal")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in portal on 127.0.0.1:" + port + " (point http.proxyHost/http.proxyPort at it)");
    }

    private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                body = image;
                type = "image/png";
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                JSONObject sections = answer(name, params(exchange.getRequestURI().getRawQuery()),
                        exchange.getRemoteAddress().getAddress().getHostAddress());
                body = new JSONObject().put("Sections", sections).toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            body = ("{\"error\":\"" + e + "\"}").getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query parameters; where one repeats, the last counts. */
    static Map<String, String> params(String query) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private JSONObject answer(String name, Map<String, String> p, String ip) throws Exception {
        switch (name) {
            case "login.jsp":
                return new JSONObject().put("LOGIN", login(p, ip));
            case "menu.jsp":
                return new JSONObject().put("MENU", expand(catalogue.getJSONArray("menu")));
            case "home.jsp":
                return new JSONObject().put("VODS", expand(catalogue.getJSONArray("menu")));
            case "block.jsp":
                return new JSONObject().put("BLOCK", expand(catalogue.getJSONObject("screens").getJSONArray(p.get("screen"))));
            case "channels.jsp":
                return new JSONObject().put("CHANNELS", new JSONObject().put("Channel", page(channels(p.get("search"), null), p)));
            case "favorite.jsp":
                return new JSONObject().put("FAVORITES", new JSONObject().put("Channel", channels(null, catalogue.getJSONArray("favorites"))));
            case "schedule.jsp":
                return new JSONObject().put("SCHEDULES", new JSONObject().put("Schedule", schedule(p.get("id"))));
            case "film.jsp":
                return new JSONObject().put("FILMS", new JSONObject().put("FILM", page(media("film", p, ip), p)));
            case "vod.jsp":
                return new JSONObject().put("VODS", new JSONObject().put("VOD", page(media("vod", p, ip), p)));
            case "mod.jsp":
                return new JSONObject().put("MODS", new JSONObject().put("MOD", page(media("mod", p, ip), p)));
            case "play.jsp":
                return new JSONObject().put("PLAYS", new JSONObject().put("Play", playMedia(Integer.parseInt(p.get("id")), ip)));
            case "playchan.jsp":
                return new JSONObject().put("CHANNELS", new JSONObject().put("Play", playChannel(Integer.parseInt(p.get("id")), ip)));
            case "reg.jsp":
                if (p.containsKey("rid")) {
                    return new JSONObject().put("REGS", new JSONObject().put("REG", register(Integer.parseInt(p.get("rid")), ip, true)));
                }
                return new JSONObject().put("PACKS", new JSONObject().put("PACK", packs(ip)));
            case "unreg.jsp":
                return new JSONObject().put("UNREGS", new JSONObject().put("UNREG", register(Integer.parseInt(p.get("rid")), ip, false)));
            case "packdetail.jsp":
                return packDetail(pack(Integer.parseInt(p.get("id"))), p);
            case "history.jsp":
                return new JSONObject().put("Historys", history(ip));
            case "alert.jsp":
                return new JSONObject().put("Alerts", new JSONObject().put("Alert", alerts()));
            default:
                return new JSONObject();
        }
    }

    private JSONObject login(Map<String, String> p, String ip) throws Exception {
        JSONObject reply = new JSONObject();
        String msisdn = p.get("username");
        User user = msisdn == null ? null : users.get(msisdn);
        if (p.containsKey("logout")) {
            logins.remove(ip);
            return reply.put("Status", 1).put("Description", "Đăng xuất thành công");
        }
        if (p.containsKey("getpass")) {
            if (user != null && md5(msisdn + ip + "GETPASS_SALT_PLACEHOLDER").equals(p.get("getpass"))) {
                return reply.put("Status", 1).put("Description", "Mật khẩu đã được gửi tới số " + msisdn);
            }
            return reply.put("Status", 0).put("Description", "Số điện thoại chưa sử dụng dịch vụ");
        }
        if (msisdn == null) {
            return reply.put("clientIP", ip);
        }
        if (user != null && md5(md5(user.password) + ip + "LOGIN_SALT_PLACEHOLDER" + msisdn).equals(p.get("password"))) {
            Login login = new Login();
            login.user = user;
            login.expires = System.currentTimeMillis() + sessionMillis;
            logins.put(ip, login);
            return reply.put("Status", 1).put("Description", "Đăng nhập thành công");
        }
        return reply.put("Status", 0).put("Description", "Số điện thoại hoặc mật khẩu không đúng");
    }

    /** The caller's user while its login lasts, else null. */
    private User user(String ip) {
        Login login = logins.get(ip);
        return login != null && login.expires > System.currentTimeMillis() ? login.user : null;
    }

    /** The refusal for a paid request of a caller without a lasting login, or null. */
    private JSONObject refusal(String ip) throws Exception {
        if (user(ip) != null) return null;
        if (logins.containsKey(ip)) {
            return new JSONObject().put("Result", 0).put("Status", 0).put("Session", "-84").put("Description", "Phiên đăng nhập đã hết hạn");
        }
        return new JSONObject().put("Result", 0).put("Status", 0).put("Description", "Vui lòng đăng nhập để sử dụng dịch vụ");
    }

    private JSONArray expand(JSONArray list) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = new JSONObject(list.getJSONObject(i).toString());
            item.put("URL", link(item.getString("URL")));
            out.put(item);
        }
        return out;
    }

    private String link(String path) {
        return path.startsWith("/") ? host + path : path;
    }

    private static JSONArray page(JSONArray list, Map<String, String> p) {
        if (!p.containsKey("ipp")) return list;
        int ipp = Integer.parseInt(p.get("ipp"));
        int from = (p.containsKey("page") ? Integer.parseInt(p.get("page")) - 1 : 0) * ipp;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(list.length(), from + ipp); i++) out.put(list.opt(i));
        return out;
    }

    static String plain(String text) {
        return Normalizer.normalize(text.toLowerCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").replace('đ', 'd');
    }

    private JSONArray channels(String search, JSONArray ids) throws Exception {
        JSONArray all = catalogue.getJSONArray("channels"), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject channel = all.getJSONObject(i);
            int id = channel.getInt("ID");
            if (search != null && !plain(channel.getString("Name")).contains(plain(search))) continue;
            if (ids != null && !holds(ids, id)) continue;
            JSONObject item = new JSONObject(channel.toString())
                    .put("Group_Name", catalogue.getJSONObject("channelGroups").getString(channel.getString("Group_ID")))
                    .put("URL", link("/WTV2/playchan.jsp?prf=5&id=" + id))
                    .put("logo", link("/images/logo/" + id + ".png"));
            if (catalogue.getJSONObject("schedules").has("" + id)) {
                item.put("Schedule", link("/WTV2/schedule.jsp?id=" + id));
            }
            out.put(item);
        }
        return out;
    }

    /** Whether the list of ids holds the id. */
    private static boolean holds(JSONArray ids, int id) {
        for (int i = 0; ids != null && i < ids.length(); i++) if (ids.optInt(i) == id) return true;
        return false;
    }

    private JSONArray schedule(String id) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray list = catalogue.getJSONObject("schedules").optJSONArray(id);
        for (int i = 0; list != null && i < list.length(); i++) {
            String entry = list.getString(i);
            out.put(new JSONObject().put("Start_date", entry.substring(0, 5)).put("Info", entry.substring(6)));
        }
        return out;
    }

    private JSONObject findMedia(int id) throws Exception {
        JSONObject lists = catalogue.getJSONObject("media");
        for (String list : new String[]{"vod", "film", "mod"}) {
            JSONArray items = lists.getJSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getInt("ID") == id) return items.getJSONObject(i).put("list", list);
            }
        }
        return null;
    }

    /** The price the caller pays: -1 bought, 0 free or in a registered pack. */
    private int price(JSONObject item, User user) throws Exception {
        int price = item.optInt("Price");
        if (price <= 0 || user == null) return price;
        if (user.bought.contains(item.getInt("ID"))) return -1;
        for (int id : user.packs.keySet()) {
            JSONObject pack = pack(id);
            if (item.getString("list").equals(pack.optString("list")) && item.optInt("Category") == pack.optInt("cat")) return 0;
        }
        return price;
    }

    private JSONArray media(String list, Map<String, String> p, String ip) throws Exception {
        JSONArray items = catalogue.getJSONObject("media").getJSONArray(list), out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i).put("list", list);
            if (!item.optString("tag").equals(p.containsKey("tag") ? p.get("tag") : "")) continue;
            if (p.containsKey("cat") && !p.get("cat").equals("" + item.optInt("Category"))) continue;
            if (p.containsKey("search") && !plain(item.getString("Name")).contains(plain(p.get("search")))) continue;
            int id = item.getInt("ID");
            JSONObject copy = new JSONObject(item.toString())
                    .put("URL", link(item.optString("URL", "/WTV2/play.jsp?id=" + id)))
                    .put("Image", link("/images/media/" + id + ".jpg"))
                    .put("ImageDoc", link("/images/media/doc/" + id + ".jpg"))
                    .put("Price", price(item, user(ip)));
            if (item.has("pack")) {
                copy.put("PackReg", link("/WTV2/reg.jsp?rid=" + item.getInt("pack")))
                        .put("PackDetail", link("/WTV2/packdetail.jsp?id=" + item.getInt("pack")));
            }
            out.put(copy);
        }
        return out;
    }

    private JSONObject playMedia(int id, String ip) throws Exception {
        JSONObject item = findMedia(id);
        JSONObject reply = new JSONObject();
        if (item == null) return reply.put("Result", -1).put("Description", "Nội dung không tồn tại");
        String stream = "http://stream.tv.example/" + item.getString("list") + "/" + id + ".m3u8";
        if (item.optInt("Price") <= 0) return reply.put("Result", 1).put("URL", stream);
        JSONObject refusal = refusal(ip);
        if (refusal != null) return refusal;
        User user = user(ip);
        int price = price(item, user);
        if (price > 0) {
            user.bought.add(id);
            addHistory(user, item.getString("Name"), "Mua nội dung", price, 1);
        }
        return reply.put("Result", 1).put("URL", stream).put("Description", "Chúc bạn xem vui vẻ");
    }

    private JSONObject playChannel(int id, String ip) throws Exception {
        JSONObject reply = new JSONObject();
        JSONObject holder = null;
        JSONArray packs = catalogue.getJSONArray("packs");
        User user = user(ip);
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            if (!holds(pack.optJSONArray("channels"), id)) continue;
            if (user != null && user.packs.containsKey(pack.getInt("ID"))) return reply.put("Result", 1).put("URL", "http://stream.tv.example/live/" + id + ".m3u8");
            if (holder == null) holder = pack;
        }
        if (holder == null) return reply.put("Result", 1).put("URL", "http://stream.tv.example/live/" + id + ".m3u8");
        JSONObject refusal = refusal(ip);
        reply = refusal != null && refusal.has("Session") ? refusal : reply.put("Result", 0)
                .put("Description", "Kênh thuộc gói " + holder.getString("Group") + ". Bạn có muốn đăng ký gói để xem?");
        return reply.put("URL", link("/WTV2/reg.jsp?rid=" + holder.getInt("ID")))
                .put("Detail", link("/WTV2/packdetail.jsp?id=" + holder.getInt("ID")));
    }

    private JSONObject pack(int id) throws Exception {
        JSONArray packs = catalogue.getJSONArray("packs");
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getInt("ID") == id) return packs.getJSONObject(i);
        }
        return null;
    }

    private JSONObject register(int id, String ip, boolean register) throws Exception {
        JSONObject refusal = refusal(ip);
        if (refusal != null) return refusal;
        JSONObject pack = pack(id);
        JSONObject reply = new JSONObject().put("Status", 0);
        if (pack == null) return reply.put("Description", "Gói cước không tồn tại");
        User user = user(ip);
        String name = pack.getString("Name");
        if (!register) {
            if (user.packs.remove(id) == null) return reply.put("Description", "Bạn chưa đăng ký gói " + name);
            for (int i = 0; i < user.history.length(); i++) {
                JSONObject entry = user.history.getJSONObject(i);
                if (name.equals(entry.getString("Name"))) entry.put("Active", 0);
            }
            addHistory(user, name, "Hủy gói", 0, 0);
            return reply.put("Status", 1).put("Description", "Hủy gói " + name + " thành công");
        }
        for (int held : user.packs.keySet()) {
            if (pack(held).getString("Group").equals(pack.getString("Group"))) {
                return reply.put("Description", "Bạn đang sử dụng gói " + pack(held).getString("Name"));
            }
        }
        user.packs.put(id, System.currentTimeMillis() + pack.getInt("days") * DAY);
        addHistory(user, name, "Đăng ký gói", pack.getInt("Price"), 1);
        return reply.put("Status", 1).put("Description", "Đăng ký gói " + name + " thành công");
    }

    private void addHistory(User user, String name, String type, int price, int active) throws Exception {
        user.history.put(new JSONObject().put("ID", user.history.length() + 1).put("Name", name).put("Active", active)
                .put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("Type", type).put("Price", price).put("Details", name));
    }

    private JSONArray packs(String ip) throws Exception {
        Login login = logins.get(ip);
        User user = login == null ? null : login.user;
        JSONArray packs = catalogue.getJSONArray("packs"), out = new JSONArray();
        for (int i = 0; i < packs.length(); i++) {
            out.put(packInfo(packs.getJSONObject(i), user));
        }
        return out;
    }

    private JSONObject packInfo(JSONObject pack, User user) throws Exception {
        int id = pack.getInt("ID");
        int days = pack.getInt("days");
        JSONObject out = new JSONObject();
        for (String key : new String[]{"ID", "Name", "Type", "Group", "Code", "Price"}) out.put(key, pack.get(key));
        String content = pack.has("channels") ? "Xem " + pack.getJSONArray("channels").length() + " kênh của gói"
                : "Xem miễn phí mọi nội dung của gói";
        out.put("Description", "Giá: " + pack.getInt("Price") + " VNĐ/" + days + " ngày\nTự động gia hạn\n" + content)
                .put("Detail", link("/WTV2/packdetail.jsp?id=" + id))
                .put("URL", link("/WTV2/reg.jsp?rid=" + id))
                .put("Number", days).put("PACK_TYPE", pack.has("channels") ? 1 : 2);
        if (pack.has("list")) {
            out.put("URL_CONTENT", link("/WTV2/" + pack.getString("list") + ".jsp?cat=" + pack.getInt("cat")));
        }
        Long end = user == null ? null : user.packs.get(id);
        out.put("Registered", end == null ? 0 : 1);
        if (end != null) {
            out.put("EndDate", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(end)))
                    .put("RemainingDate", (end - System.currentTimeMillis()) / DAY);
        }
        return out;
    }

    private JSONObject packDetail(JSONObject pack, Map<String, String> p) throws Exception {
        JSONObject info = packInfo(pack, null);
        JSONObject out = new JSONObject().put("INFOR", new JSONObject().put("Name", info.get("Name"))
                .put("Description", info.get("Description")).put("Price", info.get("Price")).put("Code", info.get("Code")));
        if (pack.has("channels")) {
            out.put("DETAILS", new JSONObject().put("Channel", page(channels(null, pack.getJSONArray("channels")), p)));
        }
        return out;
    }

    /** A lone entry goes as an object, as the portal sends it; more go as an array. */
    private JSONObject history(String ip) throws Exception {
        Login login = logins.get(ip);
        JSONArray history = login == null ? new JSONArray() : login.user.history;
        return new JSONObject().put("History", history.length() == 1 ? history.get(0) : history);
    }

    private JSONArray alerts() throws Exception {
        JSONArray alerts = catalogue.getJSONArray("alerts"), out = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.US);
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject alert = new JSONObject(alerts.getJSONObject(i).toString());
            long time = System.currentTimeMillis() + alert.getLong("minutesFromNow") * 60000;
            alert.remove("minutesFromNow");
            out.put(alert.put("Time", format.format(new Date(time))));
        }
        return out;
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
