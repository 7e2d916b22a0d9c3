// Stand-in for the app's own HTTP server and its cloud storage (neither is available): a small
// working replacement on the JDK's HTTP server, keeping its state in memory. Tests start it
// in-process; main() runs it on its own.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The app's server. Every app call carries its JSON XXTEA-encrypted (Base64) in the query
 * parameter "i"; some add form fields or a JSON body. Answers are
 * {"err":0,"msg":"...","data":"<JSON as a string>"}, or a non-zero err with a readable msg.
 *
 * <p>Addresses (under the base address the app reads from the system property hibaby.server):
 * /api/... for the app's calls, /oss/token and /{bucket}/{key} for the cloud storage,
 * /web/notice/{id} and /web/notice/{id}.png for the notices' pages and images.
 */
public class HiBabyServer {

    /** err of an answer whose token names no account (the app then has to log in again). */
    public static final int ERR_TOKEN = 10001;
    /** err of any other refusal; msg says why. */
    public static final int ERR_REFUSED = 1;
    /** Records and notices a page. */
    public static final int PAGE_SIZE = 10;
    /** The app version the server announces until setAndroidVersion changes it. */
    public static final double DEFAULT_ANDROID_VERSION = 1;

    private static final String[] SMS_TYPES = {"reg", "rep", "bind"};

    private final ObjectStorage storage = new ObjectStorage();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, Integer> foodLikes = new HashMap<>();
    private int nextUserId = 1;
    private int nextShareId = 1;
    private int nextNoticeId = 1;
    private double androidVersion = DEFAULT_ANDROID_VERSION;
    private double iosVersion = DEFAULT_ANDROID_VERSION;
    private String versionContent = "修复已知问题，提升稳定性";

    private HttpServer http;
    private ExecutorService executor;

    public HiBabyServer() {
        addNotice("欢迎使用Hi Baby", "记录宝宝的每一次心跳，分享给家人。", true);
        addNotice("胎心监测小贴士", "建议在孕12周后、安静平躺时监测，每次3到5分钟。", false);
    }

    /** Runs the server until the process is killed: port from the first argument, else 8080. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HiBabyServer server = new HiBabyServer();
        server.start(port);
        System.out.println("[HiBabyServer] serving at " + server.getBaseUrl()
                + " (the app reads it from -Dhibaby.server=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * Starts serving on this machine's loopback address; port 0 takes a free port.
     *
     * @return the port bound
     */
    public synchronized int start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handleApi);
        server.createContext("/oss/token", this::handleToken);
        server.createContext("/web/", this::handleWeb);
        server.createContext("/", storage::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "HiBabyServer");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        http = server;
        return getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            http = null;
            executor = null;
        }
    }

    public synchronized int getPort() {
        if (http == null) {
            throw new IllegalStateException("not started");
        }
        return http.getAddress().getPort();
    }

    /** The base address to give the app (system property hibaby.server), e.g. http://host:port. */
    public synchronized String getBaseUrl() {
        if (http == null) {
            throw new IllegalStateException("not started");
        }
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    // ------------------------------------------------------------------ state, for tests

    /** The last SMS code sent to the phone for the purpose ("reg", "rep", "bind") and not used yet. */
    public synchronized String lastSmsCode(String phone, String type) {
        return smsCodes.get(phone + "|" + type);
    }

    public synchronized User getUser(String accountId) {
        return users.get(accountId);
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<>(users.values());
    }

    /** Adds an account as sign-up would; md5Password as the app sends it (CommonUtils.toMd5). */
    public synchronized User addUser(String accountId, String md5Password, String phone, String dueDate) {
        User user = new User(nextUserId++, accountId, md5Password, phone, dueDate, randomHex(16));
        users.put(accountId, user);
        return user;
    }

    /** Binds a phone to the account as the bind call does, with a new mall token. */
    public synchronized void bindPhone(String accountId, String phone) {
        users.get(accountId).bind(phone, randomHex(16));
    }

    /** The shares of one account, newest first. */
    public synchronized List<Share> getShares(String accountId) {
        User user = users.get(accountId);
        List<Share> list = new ArrayList<>();
        if (user != null) {
            for (Share share : shares) {
                if (share.getUserId() == user.getId()) {
                    list.add(share);
                }
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Adds a share as the share call does; recordTime in milliseconds. */
    public synchronized Share addShare(String accountId, long recordTime, int avgRate, int duration,
                                       String audio, String brd, String img, String text) {
        Share share = new Share(nextShareId++, users.get(accountId).getId(), recordTime, avgRate, duration,
                audio, brd, img, text);
        shares.add(share);
        return share;
    }

    /** The notices, oldest first (the app lists them newest first). */
    public synchronized List<Notice> getNotices() {
        return new ArrayList<>(notices);
    }

    public synchronized Notice addNotice(String title, String content, boolean withImage) {
        Notice notice = new Notice(nextNoticeId++, title, content, withImage);
        notices.add(notice);
        return notice;
    }

    public synchronized void removeNotice(int id) {
        for (Iterator<Notice> it = notices.iterator(); it.hasNext(); ) {
            if (it.next().getId() == id) {
                it.remove();
            }
        }
    }

    /** 1 liked, 2 not liked (also when never liked). */
    public synchronized int getFoodLikeStatus(String phone, String foodId) {
        Integer status = foodLikes.get(phone + "|" + foodId);
        return status == null ? 2 : status;
    }

    public synchronized double getAndroidVersion() {
        return androidVersion;
    }

    /** The version the version call announces; above the app's own it makes the app offer an update. */
    public synchronized void setAndroidVersion(double version) {
        androidVersion = version;
    }

    public synchronized void setVersionContent(String content) {
        versionContent = content;
    }

    /** A stored object's bytes, or null. */
    public byte[] getObject(String bucket, String key) {
        return storage.get(bucket, key);
    }

    public void putObject(String bucket, String key, byte[] content) {
        storage.put(bucket, key, content);
    }

    /** Every stored object as "bucket/key". */
    public List<String> getObjectNames() {
        return storage.names();
    }

    // ------------------------------------------------------------------ the app's calls

    private void handleApi(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = ObjectStorage.readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String bodyText = new String(body, StandardCharsets.UTF_8);
            Map<String, String> form = contentType != null
                    && contentType.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(bodyText) : Collections.<String, String>emptyMap();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");

            JSONObject i = null;
            String decrypted = Crypto.decryptParam(query.get("i"));
            if (decrypted != null) {
                try {
                    i = JSON.parseObject(decrypted);
                } catch (JSONException e) {
                    i = null;
                }
            }

            String answer;
            switch (exchange.getRequestURI().getPath()) {
                case "/api/login":
                    answer = i == null ? unreadable() : login(i);
                    break;
                case "/api/register":
                    answer = i == null ? unreadable() : register(i);
                    break;
                case "/api/sms/code":
                    answer = i == null ? unreadable() : sendSmsCode(i);
                    break;
                case "/api/password/forget":
                    answer = i == null ? unreadable() : forgetPassword(i);
                    break;
                case "/api/password/reset":
                    answer = i == null ? unreadable() : resetPassword(i);
                    break;
                case "/api/mobile/bind":
                    answer = i == null ? unreadable() : bindMobile(i);
                    break;
                case "/api/mall/token":
                    answer = i == null ? unreadable() : mallToken(i);
                    break;
                case "/api/account/close":
                    answer = i == null ? unreadable() : closeAccount(i);
                    break;
                case "/api/user/info":
                    answer = i == null ? unreadable() : setUserInfo(i, form);
                    break;
                case "/api/version":
                    answer = currentVersion();
                    break;
                case "/api/share":
                    answer = i == null ? unreadable() : share(i, form);
                    break;
                case "/api/share/list":
                    answer = i == null ? unreadable() : recordList(i);
                    break;
                case "/api/notice/list":
                    answer = i == null ? unreadable() : noticeList(i, base);
                    break;
                case "/api/notice/read":
                    answer = i == null ? unreadable() : noticeRead(i);
                    break;
                case "/api/food/like":
                    answer = likeFood(jsonBody(bodyText));
                    break;
                case "/api/food/like/status":
                    answer = likeStatus(jsonBody(bodyText));
                    break;
                default:
                    send(exchange, 404, "text/plain; charset=utf-8", "Not found");
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=utf-8", "Server error");
        }
    }

    /** Sign-in: accountid and MD5 password; stores the due date sent along; answers token and id. */
    private synchronized String login(JSONObject i) {
        User user = users.get(i.getString("accountid"));
        if (user == null || !user.getPassword().equals(i.getString("password"))) {
            return refuse("用户名或密码错误");
        }
        String dueDate = i.getString("duedate");
        if (dueDate != null && !dueDate.isEmpty()) {
            user.setDueDate(dueDate);
        }
        JSONObject data = new JSONObject(true);
        data.put("token", user.getToken());
        data.put("id", String.valueOf(user.getId()));
        return ok("登录成功", data);
    }

    /** Sign-up: accountid, phone, MD5 password and the "reg" SMS code. */
    private synchronized String register(JSONObject i) {
        String accountId = i.getString("accountid");
        String phone = i.getString("phone");
        String password = i.getString("password");
        if (isEmpty(accountId)) {
            return refuse("请输入用户名");
        }
        if (users.containsKey(accountId)) {
            return refuse("用户名已存在");
        }
        if (!isPhone(phone)) {
            return refuse("请输入正确的手机号码");
        }
        if (isEmpty(password)) {
            return refuse("请输入密码");
        }
        String codeError = checkCode(phone, "reg", i.getString("code"));
        if (codeError != null) {
            return refuse(codeError);
        }
        smsCodes.remove(phone + "|reg");
        addUser(accountId, password, phone, "");
        return ok("注册成功", null);
    }

    /**
     * An SMS code for phone and type ("reg" sign-up, "rep" password, "bind" phone binding), written
     * to the log instead of sent. A new code replaces the previous one.
     */
    private synchronized String sendSmsCode(JSONObject i) {
        String phone = i.getString("phone");
        String type = i.getString("type");
        if (!isPhone(phone)) {
            return refuse("请输入正确的手机号码");
        }
        boolean knownType = false;
        for (String smsType : SMS_TYPES) {
            knownType |= smsType.equals(type);
        }
        if (!knownType) {
            return refuse("验证码类型错误");
        }
        if ("reg".equals(type) && userWithPhone(phone) != null) {
            return refuse("该手机号已注册");
        }
        if ("rep".equals(type) && userWithPhone(phone) == null) {
            return refuse("该手机号未注册");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone + "|" + type, code);
        System.out.println("[HiBabyServer] SMS code " + code + " for " + phone + " (" + type + ")");
        return ok("验证码已发送", null);
    }

    /** Forgotten password: accountid, its phone, the "rep" SMS code and the new MD5 password (pwd). */
    private synchronized String forgetPassword(JSONObject i) {
        User user = users.get(i.getString("accountid"));
        String phone = i.getString("phone");
        String pwd = i.getString("pwd");
        if (user == null) {
            return refuse("用户不存在");
        }
        if (phone == null || !user.hasPhone(phone)) {
            return refuse("手机号与用户名不符");
        }
        if (isEmpty(pwd)) {
            return refuse("请输入新密码");
        }
        String codeError = checkCode(phone, "rep", i.getString("code"));
        if (codeError != null) {
            return refuse(codeError);
        }
        smsCodes.remove(phone + "|rep");
        user.setPassword(pwd);
        return ok("密码已重置", null);
    }

    /** New password of the account with this phone (bound phone first): phone, "rep" code, pwd. */
    private synchronized String resetPassword(JSONObject i) {
        String phone = i.getString("phone");
        String pwd = i.getString("pwd");
        User user = isPhone(phone) ? userWithPhone(phone) : null;
        if (user == null) {
            return refuse("该手机号未注册");
        }
        if (isEmpty(pwd)) {
            return refuse("请输入新密码");
        }
        String codeError = checkCode(phone, "rep", i.getString("code"));
        if (codeError != null) {
            return refuse(codeError);
        }
        smsCodes.remove(phone + "|rep");
        user.setPassword(pwd);
        return ok("密码设置成功", null);
    }

    /** Binds a phone to the account (replacing one bound before): token, phone, "bind" code. */
    private synchronized String bindMobile(JSONObject i) {
        User user = userWithToken(i.getString("token"));
        if (user == null) {
            return refuseToken();
        }
        String phone = i.getString("phone");
        if (!isPhone(phone)) {
            return refuse("请输入正确的手机号码");
        }
        String codeError = checkCode(phone, "bind", i.getString("code"));
        if (codeError != null) {
            return refuse(codeError);
        }
        smsCodes.remove(phone + "|bind");
        user.bind(phone, randomHex(16));
        return ok("绑定成功", null);
    }

    /** The bound phone and its mall token (phone, rr_token); refused while no phone is bound. */
    private synchronized String mallToken(JSONObject i) {
        User user = userWithToken(i.getString("token"));
        if (user == null) {
            return refuseToken();
        }
        if (user.getBoundPhone() == null) {
            return refuse("未绑定手机号");
        }
        JSONObject data = new JSONObject(true);
        data.put("phone", user.getBoundPhone());
        data.put("rr_token", user.getMallToken());
        return ok("获取成功", data);
    }

    /** Deletes the account with its shares. */
    private synchronized String closeAccount(JSONObject i) {
        User user = userWithToken(i.getString("token"));
        if (user == null) {
            return refuseToken();
        }
        users.remove(user.getAccountId());
        for (Iterator<Share> it = shares.iterator(); it.hasNext(); ) {
            if (it.next().getUserId() == user.getId()) {
                it.remove();
            }
        }
        return ok("账号已注销", null);
    }

    /** Sets the due date: token in "i", the date (yyyy-MM-dd) in the form field duedate. */
    private synchronized String setUserInfo(JSONObject i, Map<String, String> form) {
        User user = userWithToken(i.getString("token"));
        if (user == null) {
            return refuseToken();
        }
        String dueDate = form.get("duedate");
        if (dueDate == null || !dueDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return refuse("预产期格式错误");
        }
        user.setDueDate(dueDate);
        return ok("设置成功", null);
    }

    /** The current app versions and what is new (android_version, ios_version, content). */
    private synchronized String currentVersion() {
        JSONObject data = new JSONObject(true);
        data.put("android_version", androidVersion);
        data.put("ios_version", iosVersion);
        data.put("content", versionContent);
        return ok("获取成功", data);
    }

    /**
     * Registers a shared record: token in "i"; form fields recordTime (ms), avgRate, duration,
     * audio, brd, img (cloud-storage names) and text. Answers the share id.
     */
    private synchronized String share(JSONObject i, Map<String, String> form) {
        User user = userWithToken(i.getString("token"));
        if (user == null) {
            return refuseToken();
        }
        long recordTime;
        int avgRate;
        int duration;
        try {
            recordTime = Long.parseLong(form.get("recordTime"));
            avgRate = Integer.parseInt(form.get("avgRate"));
            duration = Integer.parseInt(form.get("duration"));
        } catch (NumberFormatException e) {
            return refuse("记录数据错误");
        }
        if (isEmpty(form.get("audio")) || isEmpty(form.get("brd")) || isEmpty(form.get("img"))) {
            return refuse("请先上传记录文件");
        }
        String text = form.get("text");
        Share share = addShare(user.getAccountId(), recordTime, avgRate, duration,
                form.get("audio"), form.get("brd"), form.get("img"), text == null ? "" : text);
        JSONObject data = new JSONObject(true);
        data.put("id", String.valueOf(share.getId()));
        return ok("分享成功", data);
    }

    /** One page (page from 1, ten a page) of the account's shares, newest first: data {"list": "[...]"}. */
    private synchronized String recordList(JSONObject i) {
        User user = userWithToken(i.getString("token"));
        if (user == null) {
            return refuseToken();
        }
        JSONArray list = new JSONArray();
        for (Share share : page(getShares(user.getAccountId()), i.getIntValue("page"))) {
            list.add(share.toRecordJson());
        }
        return ok("获取成功", listData(list));
    }

    /**
     * One page of the notices, newest first, each with id, title, content, url, img (when it has
     * one) and is_read (1 read by this account, else 0): data {"list": "[...]"}.
     */
    private synchronized String noticeList(JSONObject i, String base) {
        User user = userWithToken(i.getString("token"));
        if (user == null) {
            return refuseToken();
        }
        List<Notice> newestFirst = new ArrayList<>(notices);
        Collections.reverse(newestFirst);
        JSONArray list = new JSONArray();
        for (Notice notice : page(newestFirst, i.getIntValue("page"))) {
            JSONObject item = new JSONObject(true);
            item.put("id", String.valueOf(notice.getId()));
            item.put("title", notice.getTitle());
            item.put("content", notice.getContent());
            item.put("url", base + "/web/notice/" + notice.getId());
            if (notice.hasImage()) {
                item.put("img", base + "/web/notice/" + notice.getId() + ".png");
            }
            item.put("is_read", notice.isReadBy(user.getId()) ? 1 : 0);
            list.add(item);
        }
        return ok("获取成功", listData(list));
    }

    /** Marks a notice read for the account: token and id. */
    private synchronized String noticeRead(JSONObject i) {
        User user = userWithToken(i.getString("token"));
        if (user == null) {
            return refuseToken();
        }
        Notice notice = notice(i.getString("id"));
        if (notice == null) {
            return refuse("通知不存在");
        }
        notice.markRead(user.getId());
        return ok("已读", null);
    }

    /**
     * Likes (status 1) or unlikes (2) a food: JSON body with sid, encode (the bound phone,
     * DES-encrypted) and status. Answers the new status as text: data {"status":"1"}.
     */
    private synchronized String likeFood(JSONObject body) {
        String phone = body == null ? null : Crypto.decryptDes(body.getString("encode"));
        String foodId = body == null ? null : body.getString("sid");
        if (phone == null || isEmpty(foodId)) {
            return refuse("请求参数错误");
        }
        int status = body.getIntValue("status");
        if (status != 1 && status != 2) {
            return refuse("点赞状态错误");
        }
        foodLikes.put(phone + "|" + foodId, status);
        JSONObject data = new JSONObject(true);
        data.put("status", String.valueOf(status));
        return ok(status == 1 ? "点赞成功" : "已取消点赞", data);
    }

    /** Whether the phone likes the food: JSON body with sid and encode. data {"status":1} or 2. */
    private synchronized String likeStatus(JSONObject body) {
        String phone = body == null ? null : Crypto.decryptDes(body.getString("encode"));
        String foodId = body == null ? null : body.getString("sid");
        if (phone == null || isEmpty(foodId)) {
            return refuse("请求参数错误");
        }
        JSONObject data = new JSONObject(true);
        data.put("status", getFoodLikeStatus(phone, foodId));
        return ok("获取成功", data);
    }

    // ------------------------------------------------------------------ cloud storage token, web

    private void handleToken(HttpExchange exchange) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", storage.newToken());
    }

    /** The notices' pages (/web/notice/{id}) and images (/web/notice/{id}.png). */
    private void handleWeb(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String prefix = "/web/notice/";
        Notice notice = null;
        boolean image = path.endsWith(".png");
        if (path.startsWith(prefix)) {
            String id = path.substring(prefix.length(), image ? path.length() - 4 : path.length());
            synchronized (this) {
                notice = notice(id);
            }
        }
        if (notice == null || (image && !notice.hasImage())) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found");
            return;
        }
        if (image) {
            byte[] png = noticeImage(notice);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>" + html(notice.getTitle()) + "</title></head><body><h1>" + html(notice.getTitle())
                + "</h1><p>" + html(notice.getContent()) + "</p></body></html>");
    }

    /** A banner in the app's pink, fading to white, as the notice's image. */
    private static byte[] noticeImage(Notice notice) throws IOException {
        int width = 600;
        int height = 300;
        BufferedImage banner = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color pink = new Color(0xFE7FA7);
        for (int y = 0; y < height; y++) {
            float shade = (float) y / height;
            int rgb = new Color(
                    Math.round(pink.getRed() + (255 - pink.getRed()) * shade),
                    Math.round(pink.getGreen() + (255 - pink.getGreen()) * shade),
                    Math.round(pink.getBlue() + (255 - pink.getBlue()) * shade)).getRGB();
            for (int x = 0; x < width; x++) {
                banner.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(banner, "png", out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private User userWithToken(String token) {
        if (isEmpty(token)) {
            return null;
        }
        for (User user : users.values()) {
            if (user.getToken().equals(token)) {
                return user;
            }
        }
        return null;
    }

    /** The account whose bound phone this is, else the one that signed up with it. */
    private User userWithPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.getBoundPhone())) {
                return user;
            }
        }
        for (User user : users.values()) {
            if (phone.equals(user.getPhone())) {
                return user;
            }
        }
        return null;
    }

    private Notice notice(String id) {
        for (Notice notice : notices) {
            if (String.valueOf(notice.getId()).equals(id)) {
                return notice;
            }
        }
        return null;
    }

    /** Null when the code is the last one sent to the phone for the type, else why not. */
    private String checkCode(String phone, String type, String code) {
        String sent = smsCodes.get(phone + "|" + type);
        if (sent == null) {
            return "请先获取验证码";
        }
        if (!sent.equals(code)) {
            return "验证码错误";
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
    }

    private static JSONObject listData(JSONArray list) {
        JSONObject data = new JSONObject(true);
        data.put("list", list.toJSONString());
        return data;
    }

    private static JSONObject jsonBody(String text) {
        try {
            return JSON.parseObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("\\d{11}");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, data));
    }

    private static String ok(String msg, JSONObject data) {
        return answer(0, msg, data == null ? "" : data.toJSONString());
    }

    private static String refuse(String msg) {
        return answer(ERR_REFUSED, msg, "");
    }

    private static String refuseToken() {
        return answer(ERR_TOKEN, "登录已失效，请重新登录", "");
    }

    private static String unreadable() {
        return refuse("请求参数错误");
    }

    private static String answer(int err, String msg, String data) {
        JSONObject answer = new JSONObject(true);
        answer.put("err", err);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer.toJSONString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Query string or form body into a map (the last value of a repeated name wins). */
    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(name), decode(value));
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
