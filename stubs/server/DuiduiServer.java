/*
 * Stand-in for the app's backend (server.example and the template service): a small in-memory
 * replacement of it for running and testing the app here. It serves the app's JSON protocol on
 * 127.0.0.1 with the JDK's HttpServer and keeps accounts, sessions, SMS codes, comments and replies
 * in memory. Texts that an SMS gateway or the push service would deliver are printed on the console.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every request passes through the synchronized handle, so the in-memory maps are only touched by
 * one request at a time. POSTs under /api/ go to api, which checks the signed atom through auth
 * unless the path is in OPEN, and a thrown Fail becomes a dm_error reply. Other paths serve
 * templates, portraits, share pages and the APK.
 */
public class DuiduiServer {
    /** Shorter than the app's 60-tick countdown (59 s), so a tap when the button comes back gets a code. */
    private static final long SMS_RESEND = 50 * 1000L;
    private static final long SMS_TTL = 5 * 60 * 1000L;
    private static final int DAY_LIMIT = 10;
    private static final int PAGE = 20;
    /** Endpoints that open a session and so carry no signed atom. */
    private static final List<String> OPEN = Arrays.asList("/api/duidui/login", "/api/phone/get_sms_code",
            "/api/user/phone_login", "/api/user/phone_weixin_login");
    /** A 16x16 orange PNG served as every portrait. */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAHUl"
            + "EQVR4XmP4HytJEmLAFMKPRjUQg0Y1EINorwEAMpR1ENhg3FwAAAAASUVORK5CYII=");
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        String[] m = {"0", "", "499", "请求参数错误", "604", "登录信息过期，请重新登录", "2001", "没有回怼权限",
                "3001", "验证码获取频繁，请稍后重试", "3002", "验证码已失效，请重新获取", "3003", "验证码不正确，请重新输入",
                "3004", "手机号未绑定微信帐号", "3005", "手机号已经绑定微信帐号，不能重复绑定", "3006", "当前帐号未绑定手机号",
                "3007", "当前微信已绑定过手机号", "3008", "每天只能匿名怼10次哦~~~"};
        for (int i = 0; i < m.length; i += 2) {
            MESSAGES.put(m[i], m[i + 1]);
        }
    }

    /** What list paging needs: an id and the time the item last changed. */
    static class Item {
        String id;
        long modify;
    }

    static class User {
        String uid, nick, phone, cid, loginDay;
        int push = 1, rights, received;
    }

    static class Sms {
        String id, phone, code, signature;
        long time;
    }

    static class Comment extends Item {
        String from, to, phone, content;
        long create;
        boolean hasReply, paid, shielded, senderDel, receiverDel;
        int unreadSender, unreadReceiver;
    }

    static class Reply extends Item {
        String commentId, from, content;
        long create;
    }

    /** Ends a request with the given dm_error. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code) {
            super(code);
            this.code = code;
        }
    }

    private final int upgradeVersion, upgradeStatus;
    private final String upgradeText;
    private final File apk;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> wechat = new HashMap<>(); // WeChat auth code -> uid
    private final Map<String, String> sessions = new HashMap<>(); // sid -> uid
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, Long> smsSent = new HashMap<>(); // phone -> time of its last code
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> its last code
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final List<Reply> replies = new ArrayList<>();
    private final Set<String> shields = new HashSet<>(); // receiver uid + "/" + sender uid
    private final List<String[]> reports = new ArrayList<>();
    private long nextId = 1, lastTick;
    private int nextUid = 100101;
    private HttpServer server;

    public DuiduiServer(int upgradeVersion, int upgradeStatus, String upgradeText, File apk) {
        this.upgradeVersion = upgradeVersion;
        this.upgradeStatus = upgradeStatus;
        this.upgradeText = upgradeText == null ? "" : upgradeText;
        this.apk = apk;
        newUser("怼怼小助手"); // uid 100101, where the app sends its feedback
    }

    public static void main(String[] args) throws IOException {
        DuiduiServer s = new DuiduiServer(0, 0, null, null);
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String lastSmsCode(String phoneNumber) {
        return smsCodes.get(phoneNumber);
    }

    /** The clock of every rule (SMS windows, days, modify times). */
    protected long now() {
        return System.currentTimeMillis();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/api/")) {
                JsonElement body = JsonParser.parseString(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
                JsonObject req = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                Map<String, Object> res;
                try {
                    res = api(path, req, OPEN.contains(path) ? null : auth(req, path));
                } catch (Fail f) {
                    res = res(f.code);
                }
                if (res == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/api/oper/template")) {
                send(ex, 200, "application/json; charset=utf-8", read(getClass().getResourceAsStream("/server/templates.json")));
            } else if (path.startsWith("/portrait/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.startsWith("/share/") && users.containsKey(path.substring(7))) {
                String page = "<html><head><meta charset=\"utf-8\"><title>怼怼</title></head><body><h3>"
                        + users.get(path.substring(7)).nick + "</h3><p>来匿名怼我吧，我不会知道是你~</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/apk/duidui.apk") && apk != null) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private Map<String, Object> api(String path, JsonObject req, User u) {
        Map<String, Object> r = res("0");
        switch (path) {
            case "/api/duidui/login":
                return session(wechatUser(need(req, "code")));
            case "/api/phone/get_sms_code":
                return smsCode(need(req, "phone_number"));
            case "/api/user/phone_login": {
                Sms s = checkSms(req);
                User owner = byPhone(s.phone);
                if (owner == null) {
                    throw new Fail("3004");
                }
                sms.remove(s.id);
                return session(owner);
            }
            case "/api/user/phone_weixin_login": {
                Sms s = checkSms(req);
                User w = wechatUser(need(req, "code"));
                if (!s.phone.equals(w.phone)) {
                    bind(w, s, false);
                }
                sms.remove(s.id);
                return session(w);
            }
            case "/api/phone/isbind":
                r.put("status", u.phone == null ? 0 : 1);
                r.put("phone_number", u.phone);
                return r;
            case "/api/phone/bind":
            case "/api/phone/change_bind": {
                Sms s = checkSms(req);
                bind(u, s, path.endsWith("change_bind"));
                sms.remove(s.id);
                return r;
            }
            case "/api/duidui/userinfo":
                r.put("info", info(u));
                return r;
            case "/api/search/user": {
                String keyword = need(req, "keyword");
                List<Map<String, Object>> found = new ArrayList<>();
                for (User x : users.values()) {
                    if (x.nick.contains(keyword) || keyword.equals(x.phone)) {
                        found.add(info(x));
                    }
                }
                r.put("users", found);
                return r;
            }
            case "/api/comment/send":
                return sendComment(u, receiver(req), need(req, "content"), null);
            case "/api/comment/send_user_phone_sms": {
                User to = receiver(req);
                sendComment(u, to, need(req, "content"), null);
                if (to.phone != null) {
                    text(to.phone, "【怼怼】有人匿名怼了你：" + str(req, "content"));
                }
                return r;
            }
            case "/api/comment/send_phone_sms": {
                String phone = need(req, "phone_number");
                sendComment(u, byPhone(phone), need(req, "content"), phone);
                text(phone, "【怼怼】有人匿名怼了你：" + str(req, "content"));
                return r;
            }
            case "/api/comment/send_list":
                return commentPage(req, u, 0);
            case "/api/comment/receive_list":
                return commentPage(req, u, 1);
            case "/api/comment/receive_shield_list":
                return commentPage(req, u, 2);
            case "/api/comment/send_del": {
                Comment c = comments.get(need(req, "comment_id"));
                if (c == null || !u.uid.equals(c.from) || c.senderDel) {
                    throw new Fail("499");
                }
                c.senderDel = true;
                return r;
            }
            case "/api/comment/receive_del":
                received(u, req).receiverDel = true;
                return r;
            case "/api/comment/receive_shield":
            case "/api/comment/receive_unshield": {
                Comment c = received(u, req);
                c.shielded = path.endsWith("/receive_shield");
                c.modify = tick(); // so it shows up again after the lists' cursors
                if (c.shielded) {
                    shields.add(u.uid + "/" + c.from);
                } else {
                    shields.remove(u.uid + "/" + c.from);
                }
                return r;
            }
            case "/api/comment/receive_shield_del": {
                Comment c = received(u, req);
                if (!c.shielded) {
                    throw new Fail("499");
                }
                c.receiverDel = true;
                return r;
            }
            case "/api/report/add": {
                Comment c = received(u, req);
                reports.add(new String[]{u.uid, c.id, need(req, "reason")});
                System.out.println("[report] comment " + c.id + " by " + u.uid + ": " + str(req, "reason"));
                return r;
            }
            case "/api/reply/send":
                return reply(u, req);
            case "/api/reply/list":
                return replyPage(req, u);
            case "/api/reply/right_count":
                r.put("right_count", u.rights);
                return r;
            case "/api/push/reg":
                u.cid = (int) number(req, "reg") == 1 ? need(req, "cid") : null;
                return r;
            case "/api/push/switch_query":
                r.put("push_switch", String.valueOf(u.push));
                return r;
            case "/api/push/switch_update":
                u.push = (int) number(req, "push_switch");
                return r;
            case "/api/upgrade/query":
                r.put("upgrade_version", upgradeVersion);
                r.put("status", upgradeStatus);
                r.put("upgrade_attr", upgradeText);
                r.put("upgrade_url", apk == null ? "" : baseUrl() + "apk/duidui.apk");
                return r;
            default:
                return null;
        }
    }

    /** The atom must name a live session and carry the app's HMAC-SHA1 signature for this path. */
    private User auth(JsonObject req, String path) {
        JsonObject atom = req.get("atom") != null && req.get("atom").isJsonObject() ? req.getAsJsonObject("atom") : new JsonObject();
        String uid = str(atom, "uid");
        String sid = str(atom, "sid");
        if (uid == null || sid == null || !uid.equals(sessions.get(sid))) {
            throw new Fail("604");
        }
        Map<String, String> params = new TreeMap<>();
        params.put("timestamp", str(atom, "timestamp"));
        params.put("path", path);
        params.put("signaturenonce", str(atom, "signaturenonce"));
        params.put("proto", str(atom, "proto"));
        if (!sign(params, sid).equals(str(atom, "signature"))) {
            throw new Fail("604");
        }
        return users.get(uid);
    }

    /** CommonUtils.buildSignString and SignatureUtil.generateSignature, on the server side. */
    static String sign(Map<String, String> sortedParams, String sid) {
        try {
            StringBuilder base = new StringBuilder();
            for (Map.Entry<String, String> e : sortedParams.entrySet()) {
                if (base.length() > 0) {
                    base.append("&");
                }
                base.append(enc(e.getKey())).append("=").append(enc(e.getValue() == null ? "" : e.getValue()));
            }
            String s = base.toString().replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            s = "POST&" + enc("/") + "&" + enc(s);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(sid) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens a session; the first login of each day earns one reply right. */
    private Map<String, Object> session(User u) {
        String today = day(now());
        if (!today.equals(u.loginDay)) {
            u.loginDay = today;
            u.rights++;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.uid);
        Map<String, Object> r = res("0");
        r.put("uid", u.uid);
        r.put("sid", sid);
        return r;
    }

    /** The WeChat auth code stands for one WeChat account, whose nick is the code. */
    private User wechatUser(String code) {
        // Takes the auth code itself as the account's key, whereas WeChat codes are single-use and
        // must be exchanged with WeChat for the user's identity, so here the same code always logs
        // into the same account.
        String uid = wechat.get(code);
        if (uid == null) {
            uid = newUser(code).uid;
            wechat.put(code, uid);
        }
        return users.get(uid);
    }

    private User newUser(String nick) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.nick = nick;
        users.put(u.uid, u);
        return u;
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> smsCode(String phone) {
        Long last = smsSent.get(phone);
        if (last != null && now() - last < SMS_RESEND) {
            throw new Fail("3001");
        }
        Sms s = new Sms();
        s.id = id();
        s.phone = phone;
        s.code = String.format("%06d", random.nextInt(1000000));
        s.signature = UUID.randomUUID().toString().replace("-", "");
        s.time = now();
        sms.put(s.id, s);
        smsSent.put(phone, s.time);
        smsCodes.put(phone, s.code);
        text(phone, "【怼怼】你的验证码是" + s.code + "，5分钟内有效。");
        Map<String, Object> r = res("0");
        r.put("sms_id", s.id);
        r.put("phone_signature", s.signature);
        return r;
    }

    /** An SMS is used up only by the call it succeeds for. */
    private Sms checkSms(JsonObject req) {
        Sms s = sms.get(str(req, "sms_id"));
        if (s == null || !s.signature.equals(str(req, "phone_signature")) || now() - s.time > SMS_TTL) {
            throw new Fail("3002");
        }
        if (!s.code.equals(str(req, "sms_code"))) {
            throw new Fail("3003");
        }
        return s;
    }

    /** Binds the SMS's phone to u and hands u the comments stored for that number. */
    private void bind(User u, Sms s, boolean change) {
        if (change && u.phone == null) {
            throw new Fail("3006");
        }
        if (!change && u.phone != null) {
            throw new Fail("3007");
        }
        User owner = byPhone(s.phone);
        if (owner != null && owner != u) {
            throw new Fail("3005");
        }
        u.phone = s.phone;
        for (Comment c : comments.values()) {
            if (c.to == null && s.phone.equals(c.phone)) {
                c.to = u.uid;
                c.modify = tick();
                deliver(c, u);
            }
        }
    }

    private User receiver(JsonObject req) {
        User to = users.get(need(req, "receiver"));
        if (to == null) {
            throw new Fail("499");
        }
        return to;
    }

    /** Stores a comment; phone is set for a comment sent to a phone number. */
    private Map<String, Object> sendComment(User u, User to, String content, String phone) {
        String today = day(now());
        int sentToday = 0;
        for (Comment c : comments.values()) {
            if (c.from.equals(u.uid) && day(c.create).equals(today)) {
                sentToday++;
            }
        }
        if (sentToday >= DAY_LIMIT) {
            throw new Fail("3008");
        }
        Comment c = new Comment();
        c.id = id();
        c.from = u.uid;
        c.phone = phone;
        c.content = content;
        c.create = c.modify = tick();
        comments.put(c.id, c);
        if (to != null) {
            c.to = to.uid;
            deliver(c, to);
        }
        return res("0");
    }

    /** A shielded sender's comments go straight to the shield list; every fifth received earns a right. */
    private void deliver(Comment c, User to) {
        c.shielded = shields.contains(to.uid + "/" + c.from);
        if (!c.shielded) {
            if (++to.received % 5 == 0) {
                to.rights++;
            }
            push(to, "有人匿名怼了你，快去看看吧");
        }
    }

    /** A comment the user received and has not deleted. */
    private Comment received(User u, JsonObject req) {
        Comment c = comments.get(need(req, "comment_id"));
        if (c == null || !u.uid.equals(c.to) || c.receiverDel) {
            throw new Fail("499");
        }
        return c;
    }

    /** mode 0: sent, 1: received, 2: received and shielded. Received comments show no sender. */
    private Map<String, Object> commentPage(JsonObject req, User u, int mode) {
        List<Comment> mine = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (mode == 0 ? u.uid.equals(c.from) && !c.senderDel
                    : u.uid.equals(c.to) && !c.receiverDel && c.shielded == (mode == 2)) {
                mine.add(c);
            }
        }
        List<Comment> page = after(mine, req, "comment_id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Comment c : page) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("comment_id", c.id);
            m.put("content", c.content);
            m.put("create_time", String.valueOf(c.create));
            m.put("modify_time", c.modify);
            m.put("has_reply", c.hasReply ? 1 : 0);
            m.put("reply_count", mode == 0 ? c.unreadSender : c.unreadReceiver);
            if (mode == 0) {
                User to = c.to == null ? null : users.get(c.to);
                Map<String, Object> info = to != null ? info(to) : new LinkedHashMap<String, Object>();
                if (to == null) {
                    info.put("uid", "");
                    info.put("nick", c.phone);
                    info.put("portrait", baseUrl() + "portrait/phone.png");
                    info.put("share_url", "");
                }
                info.put("phone_number", c.phone);
                m.put("is_phone", c.phone != null ? 1 : 0);
                m.put("user_info", info);
            }
            out.add(m);
        }
        return cursor(req, "comment_id", page, "comments", out);
    }

    /** A receiver's first reply to a comment spends one reply right. */
    private Map<String, Object> reply(User u, JsonObject req) {
        Comment c = party(u, req);
        String content = need(req, "content");
        boolean isReceiver = u.uid.equals(c.to);
        if (isReceiver && !c.paid) {
            if (u.rights <= 0) {
                throw new Fail("2001");
            }
            u.rights--;
            c.paid = true;
        }
        Reply reply = new Reply();
        reply.id = id();
        reply.commentId = c.id;
        reply.from = u.uid;
        reply.content = content;
        reply.create = reply.modify = c.modify = tick();
        replies.add(reply);
        c.hasReply = true;
        if (isReceiver) {
            c.unreadSender++;
        } else {
            c.unreadReceiver++;
        }
        User other = users.get(isReceiver ? c.from : c.to);
        if (other != null) {
            push(other, "你收到了一条新的回怼");
        }
        Map<String, Object> r = res("0");
        r.put("reply_id", reply.id);
        r.put("comment_id", c.id);
        r.put("content", content);
        r.put("modify_time", reply.modify);
        r.put("create_time", reply.create);
        return r;
    }

    /** Reading a comment's replies marks them read for the asker. */
    private Map<String, Object> replyPage(JsonObject req, User u) {
        Comment c = party(u, req);
        List<Reply> mine = new ArrayList<>();
        for (Reply reply : replies) {
            if (reply.commentId.equals(c.id)) {
                mine.add(reply);
            }
        }
        List<Reply> page = after(mine, req, "reply_id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Reply reply : page) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("reply_id", reply.id);
            m.put("content", reply.content);
            m.put("is_sender", reply.from.equals(u.uid) ? "1" : "0");
            m.put("create_time", String.valueOf(reply.create));
            m.put("modify_time", reply.modify);
            out.add(m);
        }
        if (u.uid.equals(c.from)) {
            c.unreadSender = 0;
        } else {
            c.unreadReceiver = 0;
        }
        Map<String, Object> r = cursor(req, "reply_id", page, "replies", out);
        r.put("comment_id", c.id);
        return r;
    }

    /** A comment the user sent or received. */
    private Comment party(User u, JsonObject req) {
        Comment c = comments.get(need(req, "comment_id"));
        if (c == null || !(u.uid.equals(c.from) || u.uid.equals(c.to))) {
            throw new Fail("499");
        }
        return c;
    }

    /** One page, oldest first, of the items after the request's (id, modify_time) cursor. */
    private <T extends Item> List<T> after(List<T> items, JsonObject req, String idKey) {
        long id = num(str(req, idKey));
        long time = number(req, "modify_time");
        items.sort(Comparator.comparingLong((Item i) -> i.modify).thenComparingLong(i -> num(i.id)));
        List<T> page = new ArrayList<>();
        for (T t : items) {
            if (page.size() < PAGE && (t.modify > time || t.modify == time && num(t.id) > id)) {
                page.add(t);
            }
        }
        return page;
    }

    /** The next cursor is the last item's pair, or the request's own pair on an empty page. */
    private Map<String, Object> cursor(JsonObject req, String idKey, List<? extends Item> page, String listKey,
                                       List<Map<String, Object>> out) {
        Map<String, Object> r = res("0");
        Item last = page.isEmpty() ? null : page.get(page.size() - 1);
        r.put(idKey, last == null ? str(req, idKey) : last.id);
        r.put("modify_time", last == null ? number(req, "modify_time") : last.modify);
        r.put(listKey, out);
        return r;
    }

    private Map<String, Object> info(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("nick", u.nick);
        m.put("portrait", baseUrl() + "portrait/" + u.uid + ".png");
        m.put("share_url", baseUrl() + "share/" + u.uid);
        return m;
    }

    private void text(String phone, String message) {
        System.out.println("[SMS to " + phone + "] " + message);
    }

    private void push(User u, String message) {
        if (u.cid != null && u.push == 1) {
            System.out.println("[push to " + u.cid + "] {\"title\":\"怼怼\",\"msg\":\"" + message + "\"}");
        }
    }

    /** A unique, increasing time in milliseconds, so no two items share a modify_time. */
    private long tick() {
        lastTick = Math.max(now(), lastTick + 1);
        return lastTick;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String day(long time) {
        return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    private static Map<String, Object> res(String code) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("dm_error", code);
        r.put("error_msg", MESSAGES.get(code));
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null || s.isEmpty()) {
            throw new Fail("499");
        }
        return s;
    }

    private static long number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (NumberFormatException ex) {
            throw new Fail("499");
        }
    }

    private static long num(String id) {
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new Fail("499");
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
