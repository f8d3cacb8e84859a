// The backend stand-in for the app's HTTP backend: accounts, SMS codes, profiles, settings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import server.Backend.Fail;
import server.Backend.Handler;
import server.Backend.Req;
import server.State.Photo;
import server.State.User;
import server.State.Visit;

final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long SMS_LIFETIME = 10 * 60 * 1000L;
    /** UserInfo keys that modify_userextendinfo may change on the user itself; the rest go to the extended profile. */
    private static final Set<String> USER_KEYS = Set.of("UserNick", "Hometown", "Birthday", "City", "Gender", "GoodAt");

    static void routes(Map<String, Handler> m) {
        m.put("/api/send_sms_vercode", Accounts::sendSms);
        m.put("/api/user/quick_reg_user", Accounts::register);
        m.put("/api/user/login", Accounts::login);
        m.put("/api/user/sns_login", Accounts::snsLogin);
        m.put("/api/user/sns_bind_mobile", Accounts::bindMobile);
        m.put("/api/user/reset_password_bymobile", Accounts::resetPassword);
        m.put("/api/user/get_userinfo", Accounts::userInfo);
        m.put("/api/user/modify_userinfo", Accounts::modifyUserInfo);
        m.put("/api/user/get_userextendinfo", Accounts::extendInfo);
        m.put("/api/user/modify_userextendinfo", Accounts::modifyExtendInfo);
        m.put("/api/user/upload_verifyvideo", Accounts::verifyVideo);
        m.put("/api/user/report_location", Accounts::reportLocation);
        m.put("/api/user/get_settings", Accounts::settings);
        m.put("/api/user/put_settings", Accounts::settings);
    }

    // ---------------------------------------------------------------- SMS codes and accounts

    static Object sendSms(Req r) {
        String mobile = mobile(r.str("mobile"));
        String action = r.str("action");
        if (!action.equals("reg_user") && !action.equals("retrieve_pwd")) throw new Fail(400, "不支持的验证类型");
        User owner = r.s.userByMobile(mobile);
        if (action.equals("reg_user") && owner != null) throw new Fail(409, "该手机号已注册");
        if (action.equals("retrieve_pwd") && owner == null) throw new Fail(404, "该手机号尚未注册");
        int digits = 4 + RANDOM.nextInt(3);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(RANDOM.nextInt(10));
        State.Sms s = new State.Sms();
        s.Code = code.toString();
        s.Time = State.now();
        r.s.sms.put(mobile + "|" + action, s);
        // The code is only printed to standard output; no text message is sent to the phone, so a
        // tester reads it from the backend's console.
        System.out.println("[backend] SMS code for " + mobile + " (" + action + "): " + s.Code);
        return "";
    }

    private static String mobile(String m) {
        if (!m.matches("1\\d{10}")) throw new Fail(400, "请输入正确的手机号");
        return m;
    }

    /** Checks and uses up an SMS code; a wrong or stale code is refused. */
    private static void checkCode(Req r, String mobile, String action) {
        State.Sms s = r.s.sms.get(mobile + "|" + action);
        String given = r.opt("vercode", "");
        if (s == null || State.now() - s.Time > SMS_LIFETIME) throw new Fail(410, "验证码已过期，请重新获取");
        if (!s.Code.equals(given)) throw new Fail(411, "验证码错误");
        r.s.sms.remove(mobile + "|" + action);
    }

    static String newToken(State s, User u) {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 32; i++) t.append(Integer.toHexString(RANDOM.nextInt(16)));
        u.Token = t.toString();
        s.tokens.put(u.Token, u.UserId);
        return u.Token;
    }

    static User newUser(State s) {
        User u = new User();
        u.UserId = s.nextId();
        u.CongHao = String.valueOf(100000 + u.UserId);
        u.RegTime = State.now();
        u.Level = 1;
        s.users.add(u);
        return u;
    }

    static Object register(Req r) {
        String mobile = mobile(r.str("mobile"));
        String password = r.str("password");
        if (r.s.userByMobile(mobile) != null) throw new Fail(409, "该手机号已注册");
        checkCode(r, mobile, "reg_user");
        User u = newUser(r.s);
        u.Mobile = mobile;
        u.UserName = mobile;
        u.Password = password;
        inviter(r, u);
        newToken(r.s, u);
        return r.s.info(u, u, true);
    }

    private static void inviter(Req r, User u) {
        if (u.Inviter != null || !r.has("invitation")) return;
        String code = r.str("invitation");
        for (User x : r.s.users) if (x != u && (code.equals(x.CongHao) || code.equals(String.valueOf(x.UserId)))) u.Inviter = x.UserId;
    }

    static Object login(Req r) {
        String name = r.str("userName");
        String password = r.str("password");
        User u = null;
        for (User x : r.s.users) if (name.equals(x.Mobile) || name.equals(x.UserName) && x.SnsId == null) u = x;
        if (u == null || u.Password.isEmpty() || !u.Password.equalsIgnoreCase(password)) throw new Fail(403, "用户名或密码错误");
        newToken(r.s, u);
        return r.s.info(u, u, true);
    }

    static Object snsLogin(Req r) {
        String platform = r.str("platform");
        String sns = platform + ":" + r.str("userName");
        User u = null;
        for (User x : r.s.users) if (sns.equals(x.SnsId)) u = x;
        if (u == null) {
            u = newUser(r.s);
            u.SnsId = sns;
            u.Platform = platform;
            u.UserNick = r.opt("userNick", "");
            u.UserIcon = r.opt("userIcon", "");
            if (r.has("gender")) u.Gender = gender(r.str("gender"));
            complete(u);
        }
        newToken(r.s, u);
        return r.s.info(u, u, true);
    }

    static Object bindMobile(Req r) {
        User u = r.me();
        String mobile = mobile(r.str("mobile"));
        User owner = r.s.userByMobile(mobile);
        if (owner != null && owner != u) throw new Fail(409, "该手机号已被其他账号绑定");
        checkCode(r, mobile, "reg_user");
        u.Mobile = mobile;
        if (u.UserName.isEmpty()) u.UserName = mobile;
        return r.s.info(u, u, true);
    }

    static Object resetPassword(Req r) {
        String mobile = mobile(r.str("mobile"));
        String password = r.str("password");
        User u = r.s.userByMobile(mobile);
        if (u == null) throw new Fail(404, "该手机号尚未注册");
        checkCode(r, mobile, "retrieve_pwd");
        u.Password = password;
        return State.obj("UserId", u.UserId, "UserName", u.Mobile);
    }

    /** "男"/"女", also given as 1/2. */
    static String gender(String g) {
        if (g.equals("男") || g.equals("1")) return "男";
        if (g.equals("女") || g.equals("2")) return "女";
        throw new Fail(400, "请选择性别");
    }

    static void complete(User u) {
        u.Complete = !u.UserNick.isEmpty() && !u.Gender.isEmpty() && !u.UserIcon.isEmpty() ? 1 : 0;
    }

    // ---------------------------------------------------------------- profiles

    /** Opening someone else's profile leaves a visit: one row per visitor, moved to the newest time. */
    static void visit(State s, User viewer, User target) {
        if (viewer == null || viewer == target) return;
        Visit v = null;
        for (Visit x : s.visits) if (x.UserId == viewer.UserId && x.TargetId == target.UserId) v = x;
        if (v != null && State.now() - v.VisitTime < 5000) return;
        if (v == null) {
            v = new Visit();
            v.UserId = viewer.UserId;
            v.TargetId = target.UserId;
            s.visits.add(v);
        }
        v.VisitId = s.next();
        v.VisitTime = State.now();
    }

    static Object userInfo(Req r) {
        User viewer = r.meOpt("operator");
        User u = r.has("userId") ? r.user("userId") : viewer;
        if (u == null) throw new Fail(401, "请先登录");
        visit(r.s, viewer, u);
        return r.s.info(u, viewer, false);
    }

    static Object modifyUserInfo(Req r) throws Exception {
        User u = r.me();
        String nick = r.opt("userNick", null);
        if (nick != null) {
            if (nick.length() > 16) throw new Fail(400, "昵称不能超过16个字");
            u.UserNick = nick;
        }
        if (r.has("gender")) u.Gender = gender(r.str("gender"));
        if (r.has("birthday")) u.Birthday = r.str("birthday");
        if (r.has("hometown")) u.Hometown = r.str("hometown");
        inviter(r, u);
        String icon = r.save("userIcon");
        if (icon != null) {
            u.UserIcon = icon;
            Photo p = Social.addPhoto(r, u, 1, icon);
            p.Sort = -State.now();
        }
        complete(u);
        return r.s.info(u, u, false);
    }

    static Object extendInfo(Req r) {
        User viewer = r.meOpt("operator");
        User u = r.has("userId") ? r.user("userId") : viewer;
        if (u == null) throw new Fail(401, "请先登录");
        visit(r.s, viewer, u);
        JsonObject o = u.Extend.deepCopy();
        o.addProperty("UserId", u.UserId);
        List<Photo> set = r.s.photos.stream().filter(p -> p.UserId == u.UserId && p.CategoryId == 1)
                .sorted(Comparator.comparingLong((Photo p) -> p.Sort).thenComparingInt(p -> p.PhotoId)).collect(Collectors.toList());
        o.add("Photo", Backend.GSON.toJsonTree(set));
        o.addProperty("IsAttentioned", r.s.follows(viewer, u) ? 1 : 0);
        if (!o.has("Tag")) o.add("Tag", new JsonArray());
        return o;
    }

    static Object modifyExtendInfo(Req r) {
        User u = r.me();
        JsonObject json = JsonParser.parseString(r.str("json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String k = e.getKey();
            JsonElement v = e.getValue();
            if (k.equals("UserId") || k.equals("Photo") || k.equals("IsAttentioned")) continue;
            if (k.equals("Tag") && v.isJsonPrimitive()) v = JsonParser.parseString(v.getAsString());
            if (USER_KEYS.contains(k)) {
                String val = v.isJsonNull() ? "" : v.getAsString().trim();
                if (k.equals("UserNick") && (val.isEmpty() || val.length() > 16)) throw new Fail(400, "昵称需为1到16个字");
                switch (k) {
                    case "UserNick": u.UserNick = val; break;
                    case "Hometown": u.Hometown = val; break;
                    case "Birthday": u.Birthday = val; break;
                    case "City": u.City = val; break;
                    case "Gender": u.Gender = gender(val); break;
                    default: u.GoodAt = val;
                }
            } else {
                u.Extend.add(k, v);
            }
        }
        complete(u);
        return extendInfo(r);
    }

    static Object verifyVideo(Req r) throws Exception {
        User u = r.me();
        String video = r.save("videoFile");
        if (video == null) throw new Fail(400, "请上传认证视频");
        u.Extend.addProperty("VCR", video);
        if (!u.UserIcon.isEmpty()) u.Extend.addProperty("VCRThumb", u.UserIcon);
        // 0 none, 1 verified, 2 waiting for review (EarningReportActivity, UserEditActivity read these)
        if (u.IsVerify != 1) u.IsVerify = 2;
        return "1";
    }

    static Object reportLocation(Req r) {
        User u = r.me();
        if (r.has("lonX") && r.has("latY")) {
            u.LonX = r.dbl("lonX");
            u.LatY = r.dbl("latY");
            r.s.places.stream().min(java.util.Comparator.comparingDouble(p -> Topics.distance(u.LatY, u.LonX, p.LatY, p.LonX)))
                    .ifPresent(p -> u.City = u.Address = p.City);
        }
        return State.obj("UserId", u.UserId, "City", u.City, "Ip", "127.0.0.1", "Address", u.Address,
                "LonX", u.LonX, "LatY", u.LatY, "Type", 1);
    }

    /** get_settings and put_settings: put merges '[{"Name":"1"}]' and both answer the whole list. */
    static Object settings(Req r) {
        User u = r.me();
        if (r.path.endsWith("put_settings")) {
            for (JsonElement e : JsonParser.parseString(r.str("data")).getAsJsonArray())
                for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet())
                    u.Settings.put(kv.getKey(), kv.getValue().getAsString());
        }
        List<JsonObject> rows = new ArrayList<>();
        int id = 1;
        for (State.Setting d : r.s.settingDefaults) {
            rows.add(State.obj("SettingId", id++, "UserId", u.UserId, "SettingName", d.SettingName,
                    "SettingValue", u.Settings.getOrDefault(d.SettingName, d.SettingValue), "SettingIntro", d.SettingIntro));
        }
        for (Map.Entry<String, String> e : u.Settings.entrySet()) {
            if (r.s.settingDefaults.stream().noneMatch(d -> d.SettingName.equals(e.getKey())))
                rows.add(State.obj("SettingId", id++, "UserId", u.UserId, "SettingName", e.getKey(), "SettingValue", e.getValue(), "SettingIntro", ""));
        }
        return State.obj("result", rows);
    }
}
