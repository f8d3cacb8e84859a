// The backend stand-in for the app's HTTP backend: in-memory state, seed loading, shared views and rules.
package server;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import server.Backend.Fail;

/**
 * Everything the stand-in knows. Field names of the model classes are the JSON keys the app reads;
 * fields marked {@link Hide} are the stand-in's own bookkeeping and never leave it. Tests may read
 * and change these public fields directly (synchronize on the State object while the server runs).
 */
public class State {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Hide {
    }

    static final ExclusionStrategy HIDE = new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Hide.class) != null;
        }

        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    };

    // ---------------------------------------------------------------- model

    public static class User {
        public int UserId;
        public String UserNick = "", UserIcon = "", City = "", Gender = "", Birthday = "", CongHao = "", GoodAt = "";
        public int Level, IsVerify, IsVip, IsPayChat, IsQueen;
        public double LonX, LatY;
        public String UserName = "";
        public long VipExpires;
        public int Money, Charm, Expenditure;
        public double Income;
        public int FullHot, Complete;
        public String Email = "", Mobile = "", Address = "", Hometown = "", Platform = "";
        public String Token = "";
        public int RoleLevel, AgentRating, CouldFreeVideoLive;
        @Hide public String Password = "";
        @Hide public String SnsId;
        @Hide public JsonObject Extend = new JsonObject();
        @Hide public Map<String, String> Settings = new LinkedHashMap<>();
        @Hide public PayConfig PayChat;
        @Hide public int HugCoupons, KissCoupons;
        @Hide public long RegTime, VisitorsSeenAt;
        @Hide public boolean TopicBanned, RedBanned;
        @Hide public Integer Inviter;
        @Hide public String LastAccount;
    }

    public static class PayConfig {
        public int ChatNumber, MaxChatNumber, IsOpen, MaxPayChatPrice, MinPayChatPrice, CurrentChatNum;
        public List<Price> PriceList = new ArrayList<>();
        public List<String> DefaultMoney = new ArrayList<>();
        public List<Skill> Skills = new ArrayList<>();
    }

    public static class Price {
        public int MoneyId;
        public String Text = "", Money = "0";
        public int IsClosed;
    }

    public static class Skill {
        public String Name;
        public int Selected;
    }

    public static class Topic {
        public int TopicId, UserId, Type, Duration, Score;
        public String Title = "", TopicImage = "", Url = "";
        public long CreateTime;
        @Hide public boolean Hidden, Deleted;
    }

    public static class Photo {
        public int PhotoId, UserId, CategoryId, Width, Height, Size, Duration;
        public String Url = "", Thumb = "", HdImage = "", Intro = "", Audio = "";
        public long Pubtime;
        @Hide public long Sort;
    }

    public static class ChatLog {
        public long LogId;
        public int UserId, ToId, Type;
        public long Pubtime;
        public JsonObject Content = new JsonObject();
        /** Seen only by this user (a sender's own request entry, a receiver's notice); null = both sides. */
        @Hide public Integer Only;
        @Hide public Set<Integer> HiddenFor = new HashSet<>();
        /** Price of paid media; the receiver sees Url/Audio only after paying. */
        @Hide public int Price;
        @Hide public Set<Integer> PaidBy = new HashSet<>();
        @Hide public long UpdatedAt;
    }

    public static class Follow {
        public int AttentionId, UserId, TargetId;
        public long AttentionTime;
    }

    public static class Visit {
        public long VisitId;
        public int UserId, TargetId;
        public long VisitTime;
    }

    public static class ChatRequest {
        public int RequestId, UserId, ToId, Type, Money, Status;
        public String Topic = "", Message = "";
        public long CreateTime, UpdatedAt;
        @Hide public long RequestLogId;
    }

    public static class Shield {
        public int ShieldId, UserId, TargetId;
        public long ShieldTime;
    }

    public static class PaySession {
        public int SessionId, BuyUserId, SellerId, MoneyId, Money;
        public long StartTime, EndTime;
        /** The end notices are written (PayChat.endSessions). */
        @Hide public boolean Ended;
    }

    public static class Comment {
        public long CommentId;
        public int UserId, AuthorId, BeautyScore, ServiceScore;
        public long LogId, Time;
        public String Content = "", ReplyContent = "";
        public List<String> Impress = new ArrayList<>();
    }

    public static class RecordAudio {
        public int AudioId, UserId, Type, Duration;
        public String Url = "";
    }

    public static class RedEnvelope {
        public int RedEnvelopeId, UserId, Scope, Money, Count, Type, Status = 1;
        public String Message = "";
        public long BeginTime, EndTime;
        @Hide public List<Integer> Targets = new ArrayList<>();
        /** The amounts not yet taken. */
        @Hide public List<Integer> Shares = new ArrayList<>();
        @Hide public boolean Hidden;
    }

    public static class RedLog {
        public int LogId, RedEnvelopeId, UserId, Money, Status, Type, Duration, AcceptStatus;
        public long CreateTime, ReplyTime;
        public String Reply = "", Url = "", ThumbUrl = "";
        @Hide public long GiftLogId;
    }

    /** BuyLog.Type values. */
    static final int BUY_REWARD = 1, BUY_HUG = 2, BUY_KISS = 3, BUY_PAYCHAT = 4, BUY_MEDIA = 5, BUY_VIP = 6,
            BUY_RED_PACKET = 7, BUY_RED_GIFT = 8, BUY_SERVICE = 9;

    public static class BuyLog {
        public int LogId, UserId, Type, ReceiptorId, TargetId;
        public String Intro = "";
        public double Money;
        public long Paytime;
    }

    public static class PayLog {
        public int LogId, UserId, ShenBi, Before, After, Status;
        public double Money;
        public String Platform = "", BuyerAccount = "", Error = "", TradeNo = "";
        public long PayTime;
    }

    public static class ExchangeLog {
        public int LogId, UserId, Type, Status;
        public double Money;
        public long CreateDate;
        public String Account = "";
    }

    /** A recharge order of a billing channel; the stand-in never marks one paid. */
    public static class Order {
        public int OrderId, UserId, Amount;
        public String Channel = "", Mobile = "", Status = "unpaid";
        public long CreatedAt;
    }

    public static class Service {
        public int ServiceId, UserId, Money, Time, ServiceType, Type, Status = 1, Sort, IsFree, SuccessedCount, CoverId, Duration;
        public String Title = "", Intro = "", TimeText = "", ServiceTag = "", ServiceImage = "", Url = "";
        public long CreateTime;
        @Hide public boolean Deleted;
    }

    public static class VideoCall {
        public int CallId, UserId, ToUserId, ServiceId, Action;
        public long Time;
    }

    public static class OPActivity {
        public int OPAcitvityId;
        public String Title = "", Thumb = "", Content = "", Url = "";
        public long PubTime;
    }

    /** Abuse reports, complaints, photo-update requests, device logs and events, as received. */
    public static class Record {
        public int Id, UserId;
        public String Kind = "";
        public Map<String, String> Params = new LinkedHashMap<>();
        public List<String> Files = new ArrayList<>();
        public long Time;
    }

    public static class Sms {
        public String Code;
        public long Time;
    }

    // ---------------------------------------------------------------- state

    public List<User> users = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<Photo> photos = new ArrayList<>();
    public List<ChatLog> logs = new ArrayList<>();
    public List<Follow> follows = new ArrayList<>();
    public List<Visit> visits = new ArrayList<>();
    public List<ChatRequest> requests = new ArrayList<>();
    public List<Shield> shields = new ArrayList<>();
    public List<PaySession> paySessions = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<RecordAudio> audios = new ArrayList<>();
    public List<RedEnvelope> redEnvelopes = new ArrayList<>();
    public List<RedLog> redLogs = new ArrayList<>();
    public List<BuyLog> buyLogs = new ArrayList<>();
    public List<PayLog> payLogs = new ArrayList<>();
    public List<ExchangeLog> exchangeLogs = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<Service> services = new ArrayList<>();
    public List<VideoCall> videoCalls = new ArrayList<>();
    public List<OPActivity> opActivities = new ArrayList<>();
    public List<Record> records = new ArrayList<>();
    /** The store and prices answered by get_app_param (Discount, UpdateAt, HugPrice, …). */
    public JsonObject appParam = new JsonObject();
    /** The newest version; check_version answers it only to clients with a lower versionCode. */
    public JsonObject version = new JsonObject();
    public JsonObject weather = new JsonObject();
    /** Cities with their position: a reported position belongs to the nearest one. */
    public List<Place> places = new ArrayList<>();
    /** Tag sets by key (each an array of Tag); tagSetsModified (ms) is when they last changed. */
    public JsonObject tagSets = new JsonObject();
    public long tagSetsModified;
    public PayConfig payChatDefault = new PayConfig();
    public List<Setting> settingDefaults = new ArrayList<>();
    public List<MoneyTask> moneyTasks = new ArrayList<>();
    public List<String> recommendTitles = new ArrayList<>();
    public Map<String, Sms> sms = new HashMap<>();
    public Map<String, Integer> tokens = new HashMap<>();
    public long seq = 1000;

    public static class Place {
        public String City;
        public double LonX, LatY;
    }

    public static class Setting {
        public String SettingName, SettingValue, SettingIntro;
    }

    public static class MoneyTask {
        public String TaskName, Intro, Check;
        public int Money;
    }

    static State load(Path seed) throws IOException {
        State s = new Gson().fromJson(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), State.class);
        long max = 0;
        for (User u : s.users) {
            max = Math.max(max, u.UserId);
            if (u.Token != null && !u.Token.isEmpty()) s.tokens.put(u.Token, u.UserId);
            if (u.RegTime == 0) u.RegTime = System.currentTimeMillis() - 86400000L * (100 - u.UserId);
        }
        for (Topic t : s.topics) max = Math.max(max, t.TopicId);
        for (Photo p : s.photos) max = Math.max(max, p.PhotoId);
        for (ChatLog l : s.logs) max = Math.max(max, l.LogId);
        s.seq = Math.max(s.seq, max + 1);
        return s;
    }

    public synchronized long next() {
        return seq++;
    }

    int nextId() {
        return (int) next();
    }

    static long now() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- lookups

    public User user(int id) {
        for (User u : users) if (u.UserId == id) return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) if (mobile.equals(u.Mobile)) return u;
        return null;
    }

    public boolean follows(User a, User b) {
        return a != null && b != null && follow(a.UserId, b.UserId) != null;
    }

    Follow follow(int from, int to) {
        for (Follow f : follows) if (f.UserId == from && f.TargetId == to) return f;
        return null;
    }

    int fansCount(User u) {
        return (int) follows.stream().filter(f -> f.TargetId == u.UserId).count();
    }

    int attentionCount(User u) {
        return (int) follows.stream().filter(f -> f.UserId == u.UserId).count();
    }

    public boolean shielded(int blocker, int target) {
        return shields.stream().anyMatch(x -> x.UserId == blocker && x.TargetId == target);
    }

    Topic latestTopic(User u) {
        return topics.stream().filter(t -> t.UserId == u.UserId && !t.Deleted && !t.Hidden)
                .max(Comparator.comparingInt(t -> t.TopicId)).orElse(null);
    }

    int vip(User u) {
        return u.IsVip > 0 && (u.VipExpires == 0 || u.VipExpires > now()) ? u.IsVip : 0;
    }

    int appInt(String key, int def) {
        JsonElement e = appParam.get(key);
        if (e == null || e.isJsonNull()) return def;
        try {
            return (int) Double.parseDouble(e.getAsString().split(",")[0].replace("%", "").trim());
        } catch (RuntimeException x) {
            return def;
        }
    }

    String appStr(String key, String def) {
        JsonElement e = appParam.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    PayConfig payConfig(User u) {
        if (u.PayChat == null) u.PayChat = new Gson().fromJson(new Gson().toJson(payChatDefault), PayConfig.class);
        return u.PayChat;
    }

    PaySession runningSession(int buyer, int seller) {
        long now = now();
        for (PaySession p : paySessions) if (p.BuyUserId == buyer && p.SellerId == seller && p.EndTime > now) return p;
        return null;
    }

    boolean hadSession(int buyer, int seller) {
        return paySessions.stream().anyMatch(p -> p.BuyUserId == buyer && p.SellerId == seller);
    }

    static String systemName(int id) {
        switch (id) {
            case -1: return "小助手";
            case -2: return "聊天请求";
            case -3: return "聊天消息";
            case -4: return "红包消息";
            default: return "系统消息";
        }
    }

    // ---------------------------------------------------------------- views

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) return;
        o.add(k, v instanceof JsonElement ? (JsonElement) v : Backend.GSON.toJsonTree(v));
    }

    static final String[] BASE = {"UserId", "UserNick", "UserIcon", "City", "Gender", "Birthday", "Level",
            "IsVerify", "IsVip", "CongHao", "LonX", "LatY", "GoodAt", "IsPayChat", "IsQueen"};

    /** A user as the app's BaseUser. */
    JsonObject base(User u) {
        JsonObject all = Backend.GSON.toJsonTree(u).getAsJsonObject(), o = new JsonObject();
        for (String k : BASE) o.add(k, all.get(k));
        o.addProperty("IsVip", vip(u));
        return o;
    }

    /** A BaseUser with extra keys, the shape of most list rows. */
    JsonObject row(User u, Object... kv) {
        JsonObject o = base(u);
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** A user as the app's UserInfo; private fields only for the user self, the token only when asked. */
    JsonObject info(User u, User viewer, boolean withToken) {
        JsonObject o = Backend.GSON.toJsonTree(u).getAsJsonObject();
        o.addProperty("IsVip", vip(u));
        o.addProperty("Fans", fansCount(u));
        o.addProperty("Attention", attentionCount(u));
        if (!withToken) o.remove("Token");
        if (viewer == null || viewer.UserId != u.UserId) {
            for (String k : new String[]{"Money", "Income", "Mobile", "Email", "Token", "UserName", "Address", "Expenditure"}) o.remove(k);
        }
        return o;
    }

    boolean visible(ChatLog l, int viewer) {
        return (l.UserId == viewer || l.ToId == viewer) && (l.Only == null || l.Only == viewer)
                && !l.HiddenFor.contains(viewer);
    }

    /** A chat log as the app's ChatLog, paid media masked until the viewer has paid. */
    JsonObject logView(ChatLog l, int viewer) {
        User from = user(l.UserId);
        JsonObject c = l.Content.deepCopy();
        if (l.Price > 0 && viewer != l.UserId && !l.PaidBy.contains(viewer)) {
            // Locked (Status 0): the row shows the sender's avatar as its preview.
            c.addProperty("Url", from != null ? from.UserIcon : "");
            c.remove("Audio");
            c.addProperty("Status", 0);
        } else if (l.Price > 0) {
            c.addProperty("Status", 1);
        }
        return obj("LogId", l.LogId, "UserId", l.UserId, "UserNick", from != null ? from.UserNick : systemName(l.UserId),
                "Type", l.Type, "Pubtime", l.Pubtime, "ToId", l.ToId, "Content", c);
    }

    // ---------------------------------------------------------------- shared rules

    ChatLog addLog(int from, int to, int type, JsonObject content) {
        ChatLog l = new ChatLog();
        l.LogId = next();
        l.UserId = from;
        l.ToId = to;
        l.Type = type;
        // each log is later than the one before, so a chat sorted by time keeps the order of its ids
        l.Pubtime = logs.isEmpty() ? now() : Math.max(now(), logs.get(logs.size() - 1).Pubtime + 1);
        l.Content = content == null ? new JsonObject() : content;
        if (from > 0 && to > 0 && shielded(to, from)) l.HiddenFor.add(to);
        logs.add(l);
        return l;
    }

    /** Takes coins from a payer (600 when short), credits the earner's income, and writes the buy log. */
    BuyLog pay(User payer, User earner, int amount, int type, String intro, int targetId) {
        if (amount < 0) throw new Fail(400, "金额错误");
        if (payer.Money < amount) throw new Fail(600, "余额不足，请先充值");
        payer.Money -= amount;
        payer.Expenditure += amount;
        if (earner != null) {
            earner.Income += amount;
            earner.Charm += amount;
        }
        BuyLog b = new BuyLog();
        b.LogId = nextId();
        b.UserId = payer.UserId;
        b.ReceiptorId = earner == null ? 0 : earner.UserId;
        b.TargetId = targetId;
        b.Type = type;
        b.Intro = intro;
        b.Money = amount;
        b.Paytime = now();
        buyLogs.add(b);
        return b;
    }

    static Map<String, Object> list(int count, List<?> rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", count);
        m.put("result", rows);
        return m;
    }

    static boolean firstPage(long startId) {
        return startId <= 0 || startId == Integer.MAX_VALUE || startId == Long.MAX_VALUE;
    }

    /** Keyset paging over newest-first rows: rows whose key is below startId (all on the first page). */
    static <T> List<T> keyset(Collection<T> rows, ToLongFunction<T> key, long startId, int size) {
        return rows.stream().sorted(Comparator.comparingLong(key).reversed())
                .filter(t -> firstPage(startId) || key.applyAsLong(t) < startId)
                .limit(size).collect(Collectors.toList());
    }

    static <T> List<T> offset(List<T> rows, long from, int size) {
        int i = (int) Math.max(0, Math.min(from, rows.size()));
        return new ArrayList<>(rows.subList(i, Math.min(rows.size(), i + size)));
    }

    static List<Integer> ids(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv == null) return out;
        for (String s : csv.split(",")) {
            s = s.trim();
            if (s.matches("-?\\d+")) out.add(Integer.parseInt(s));
        }
        return out;
    }

    static JsonArray strings(Collection<String> c) {
        JsonArray a = new JsonArray();
        c.forEach(a::add);
        return a;
    }

    /** Width and height of PNG or JPEG bytes, {0,0} when unknown. */
    static int[] imageSize(byte[] b) {
        if (b == null) return new int[2];
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P')
            return new int[]{be(b, 16, 4), be(b, 20, 4)};
        if (b.length > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xff) == 0xFF) {
                int marker = b[i + 1] & 0xff, len = be(b, i + 2, 2);
                if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC)
                    return new int[]{be(b, i + 7, 2), be(b, i + 5, 2)};
                i += 2 + len;
            }
        }
        return new int[2];
    }

    private static int be(byte[] b, int at, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (b[at + i] & 0xff);
        return v;
    }
}
