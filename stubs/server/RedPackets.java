// The backend stand-in for the app's HTTP backend: red packets (create, grab, reply, accept replies, lists).
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import server.Backend.Fail;
import server.Backend.Handler;
import server.Backend.Req;
import server.State.ChatLog;
import server.State.RedEnvelope;
import server.State.RedLog;
import server.State.User;

final class RedPackets {
    static final int MONEY = 1, PHOTO = 2, VOICE = 3, VIDEO = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void routes(Map<String, Handler> m) {
        m.put("/api/redpackets/create", RedPackets::create);
        m.put("/api/redpackets/availables", RedPackets::availables);
        m.put("/api/redpackets/manage", RedPackets::manage);
        m.put("/api/redpackets/take_v3", RedPackets::take);
        m.put("/api/redpackets/reply_v3", RedPackets::reply);
        m.put("/api/redpackets/list_redpackets", RedPackets::logs);
        m.put("/api/redpackets/receive_red_envelope_gift", RedPackets::acceptGift);
        m.put("/api/redpackets/list_my_redpackets", RedPackets::myGrabs);
        m.put("/api/redpackets/list_my_activites", RedPackets::mySent);
    }

    /** Closes expired red packets and returns what nobody took to the sender. */
    static void expire(State s) {
        long now = State.now();
        for (RedEnvelope e : s.redEnvelopes) {
            if (e.Status != 1 || e.EndTime > now) continue;
            e.Status = 0;
            int left = e.Shares.stream().mapToInt(Integer::intValue).sum();
            e.Shares.clear();
            User u = s.user(e.UserId);
            if (left > 0 && u != null) {
                u.Money += left;
                State.BuyLog b = s.pay(u, null, 0, State.BUY_RED_PACKET, "红包过期退回" + left + "C币", e.RedEnvelopeId);
                b.Money = -left;
            }
        }
    }

    static boolean mayTake(RedEnvelope e, User u) {
        switch (e.Scope) {
            case 1: return u.Gender.equals("女");
            case 2: return u.Gender.equals("男");
            default: return e.Targets.contains(u.UserId);
        }
    }

    /** Cuts money into count random whole shares of at least 1. */
    static List<Integer> split(int money, int count) {
        TreeSet<Integer> cuts = new TreeSet<>();
        while (cuts.size() < count - 1) cuts.add(1 + RANDOM.nextInt(money - 1));
        List<Integer> shares = new ArrayList<>();
        int prev = 0;
        for (int c : cuts) {
            shares.add(c - prev);
            prev = c;
        }
        shares.add(money - prev);
        return shares;
    }

    static Object create(Req r) {
        expire(r.s);
        User me = r.me();
        if (me.RedBanned) throw new Fail(403, "你已被禁止发红包");
        int scope = r.num("scope"), money = r.num("money"), count = r.num("count"), type = r.num("type", MONEY);
        if (scope < 1 || scope > 3 || type < MONEY || type > VIDEO) throw new Fail(400, "参数错误");
        if (count < 1 || count > 100) throw new Fail(400, "红包个数需在1到100之间");
        if (money < count) throw new Fail(400, "每个红包至少1C币");
        List<Integer> targets = State.ids(r.opt("targetIds", ""));
        targets.removeIf(id -> id == me.UserId || r.s.user(id) == null);
        if (scope == 3 && targets.isEmpty()) throw new Fail(400, "请选择接收红包的人");
        RedEnvelope e = new RedEnvelope();
        e.RedEnvelopeId = r.s.nextId();
        r.s.pay(me, null, money, State.BUY_RED_PACKET, "发红包", e.RedEnvelopeId);
        e.UserId = me.UserId;
        e.Scope = scope;
        e.Money = money;
        e.Count = count;
        e.Type = type;
        e.Message = r.opt("message", "恭喜发财，大吉大利");
        e.BeginTime = State.now();
        e.EndTime = e.BeginTime + r.s.appInt("RedEnvelopeExpiry", 24) * 3600000L;
        e.Targets = targets;
        e.Shares = count == 1 ? new ArrayList<>(List.of(money)) : split(money, count);
        r.s.redEnvelopes.add(e);
        for (int id : targets) r.s.addLog(-4, id, Chat.RED_PACKET, State.obj("Text", me.UserNick + "给你发了一个红包：" + e.Message));
        return String.valueOf(me.Money);
    }

    static RedLog grabOf(State s, RedEnvelope e, User u) {
        for (RedLog l : s.redLogs) if (l.RedEnvelopeId == e.RedEnvelopeId && l.UserId == u.UserId) return l;
        return null;
    }

    static JsonObject envelopeRow(State s, RedEnvelope e, Object... extra) {
        JsonObject o = s.row(s.user(e.UserId), "RedEnvelopeId", e.RedEnvelopeId, "Scope", e.Scope, "Money", e.Money, "Count", e.Count,
                "Completed", e.Count - e.Shares.size(), "Message", e.Message, "BeginTime", e.BeginTime,
                "Status", e.Status != 1 ? 2 : e.Shares.isEmpty() ? 1 : 0, "Type", e.Type); // the app's 0 open, 1 all taken, 2 ended
        for (int i = 0; i + 1 < extra.length; i += 2) State.put(o, (String) extra[i], extra[i + 1]);
        return o;
    }

    static Object availables(Req r) {
        expire(r.s);
        User me = r.me();
        List<RedEnvelope> all = r.s.redEnvelopes.stream().filter(e -> !e.Hidden && e.Status == 1 && e.UserId != me.UserId
                && mayTake(e, me) && (!e.Shares.isEmpty() || grabOf(r.s, e, me) != null)).collect(Collectors.toList());
        List<JsonObject> rows = State.keyset(all, e -> e.RedEnvelopeId, r.lng("startId", 0), r.pageSize(15)).stream()
                .map(e -> envelopeRow(r.s, e, "Opened", grabOf(r.s, e, me) != null ? 1 : 0)).collect(Collectors.toList());
        return State.list(all.size(), rows);
    }

    static RedEnvelope envelope(Req r) {
        int id = r.num("redEnvelopeId");
        for (RedEnvelope e : r.s.redEnvelopes) if (e.RedEnvelopeId == id) return e;
        throw new Fail(404, "红包不存在");
    }

    static Object manage(Req r) {
        Topics.moderator(r);
        RedEnvelope e = envelope(r);
        String action = r.str("action");
        if (!action.equals("hide") && !action.equals("shield")) throw new Fail(400, "操作类型错误");
        e.Hidden = true;
        if (action.equals("shield")) r.s.user(e.UserId).RedBanned = true;
        return State.obj("RedEnvelopeId", e.RedEnvelopeId);
    }

    /** How long a grabber may reply, from RedEnvelopeReplyExpiry (minutes). */
    static long replyWindow(State s) {
        return Math.max(1, s.appInt("RedEnvelopeReplyExpiry", 5)) * 60000L;
    }

    static Object take(Req r) {
        expire(r.s);
        User me = r.me();
        RedEnvelope e = envelope(r);
        if (e.Hidden) throw new Fail(404, "红包不存在");
        if (e.UserId == me.UserId) throw new Fail(400, "不能抢自己的红包");
        if (!mayTake(e, me)) throw new Fail(403, "这个红包不是发给你的");
        if (grabOf(r.s, e, me) != null) throw new Fail(512, "你已经抢过这个红包了");
        if (e.Status != 1) throw new Fail(510, "红包已过期");
        if (e.Shares.isEmpty()) throw new Fail(511, "红包已被抢完");
        int share = e.Shares.remove(0);
        me.Money += share;
        RedLog l = new RedLog();
        l.LogId = r.s.nextId();
        l.RedEnvelopeId = e.RedEnvelopeId;
        l.UserId = me.UserId;
        l.Money = share;
        l.Type = e.Type;
        l.CreateTime = State.now();
        r.s.redLogs.add(l);
        User from = r.s.user(e.UserId);
        return State.obj("Status", 1, "RedEnvelopeLog", State.obj("LogId", l.LogId, "RedEnvelopeId", e.RedEnvelopeId, "Type", e.Type,
                "UserId", e.UserId, "UserNick", from.UserNick, "UserIcon", from.UserIcon, "Message", e.Message, "Money", share,
                "CreateTime", l.CreateTime));
    }

    static Object reply(Req r) throws Exception {
        User me = r.me();
        RedEnvelope e = envelope(r);
        RedLog l = grabOf(r.s, e, me);
        if (l == null) throw new Fail(404, "你还没有抢这个红包");
        if (l.Status == 1) throw new Fail(409, "你已经回复过了");
        if (State.now() - l.CreateTime > replyWindow(r.s)) throw new Fail(410, "回复时间已过");
        String url = null;
        for (String f : new String[]{"picFile", "voiceFile", "videoFile"}) if (url == null) url = r.save(f);
        if (url == null && !r.has("reply")) throw new Fail(400, "请输入回复内容");
        if (e.Type != MONEY && url == null) throw new Fail(400, e.Type == PHOTO ? "请回复一张照片" : e.Type == VOICE ? "请回复一段语音" : "请回复一段视频");
        l.Reply = r.opt("reply", "");
        if (url != null) {
            l.Url = url;
            l.ThumbUrl = r.file("videoFile") != null ? me.UserIcon : url;
            l.Duration = r.num("duration", 0);
        }
        l.Status = 1;
        l.ReplyTime = State.now();
        if (url == null) r.s.addLog(me.UserId, e.UserId, Chat.TEXT, State.obj("Text", l.Reply));
        return State.obj("LogId", l.LogId, "Status", 1);
    }

    static int acceptStatus(State s, RedLog l) {
        if (l.AcceptStatus == 1 || l.Type == MONEY) return l.AcceptStatus;
        return l.Status == 0 && State.now() - l.CreateTime > replyWindow(s) ? 2 : 0;
    }

    static Object logs(Req r) {
        expire(r.s);
        User me = r.meOpt();
        RedEnvelope e = envelope(r);
        List<RedLog> all = r.s.redLogs.stream().filter(l -> l.RedEnvelopeId == e.RedEnvelopeId).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (RedLog l : State.keyset(all, x -> x.LogId, r.lng("startId", 0), r.pageSize(15))) {
            User u = r.s.user(l.UserId);
            int accept = acceptStatus(r.s, l);
            boolean open = l.Type == MONEY || accept == 1 || me != null && me.UserId == l.UserId;
            long remain = l.Status == 0 ? Math.max(0, l.CreateTime + replyWindow(r.s) - State.now()) / 1000 : 0;
            rows.add(r.s.row(u, "LogId", l.LogId, "RedEnvelopeId", l.RedEnvelopeId, "Money", l.Money, "Status", l.Status,
                    "RemainTime", remain, "AcceptStatus", accept, "Url", open ? l.Url : "", "ThumbUrl", open ? l.ThumbUrl : "",
                    "Duration", l.Duration, "CreateTime", l.CreateTime, "ReplyTime", l.ReplyTime, "Reply", l.Reply, "Type", l.Type));
        }
        return State.obj("count", all.size(), "redEnvelope", envelopeRow(r.s, e), "result", rows);
    }

    /** The sender takes a reply's media and pays the replier RedPercentageMoney percent of the share. */
    static Object acceptGift(Req r) {
        User me = r.me();
        int id = r.num("redEnvelopeLogId");
        RedLog l = r.s.redLogs.stream().filter(x -> x.LogId == id).findFirst().orElseThrow(() -> new Fail(404, "记录不存在"));
        RedEnvelope e = r.s.redEnvelopes.stream().filter(x -> x.RedEnvelopeId == l.RedEnvelopeId).findFirst().get();
        if (e.UserId != me.UserId) throw new Fail(403, "只有发红包的人可以接收");
        if (l.Status != 1 || l.Url.isEmpty()) throw new Fail(400, "对方还没有回复");
        ChatLog log = null;
        for (ChatLog x : r.s.logs) if (x.LogId == l.GiftLogId) log = x;
        if (log == null) {
            User replier = r.s.user(l.UserId);
            int gift = Math.max(1, l.Money * r.s.appInt("RedPercentageMoney", 20) / 100);
            r.s.pay(me, replier, gift, State.BUY_RED_GIFT, "接收" + replier.UserNick + "的红包回复", e.RedEnvelopeId);
            JsonObject c = l.Type == VIDEO ? State.obj("Url", l.ThumbUrl, "Audio", l.Url, "Duration", l.Duration)
                    : State.obj("Url", l.Url, "Duration", l.Duration);
            log = r.s.addLog(replier.UserId, me.UserId, l.Type == VIDEO ? Chat.VIDEO : l.Type == VOICE ? Chat.VOICE : Chat.PHOTO, c);
            l.GiftLogId = log.LogId;
            l.AcceptStatus = 1;
        }
        return State.obj("ChatLog", r.s.logView(log, me.UserId));
    }

    static Object myGrabs(Req r) {
        User me = r.me();
        List<RedLog> all = r.s.redLogs.stream().filter(l -> l.UserId == me.UserId).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (RedLog l : State.keyset(all, x -> x.LogId, r.lng("startId", 0), r.pageSize(15))) {
            RedEnvelope e = r.s.redEnvelopes.stream().filter(x -> x.RedEnvelopeId == l.RedEnvelopeId).findFirst().get();
            rows.add(r.s.row(r.s.user(e.UserId), "FromId", e.UserId, "LogId", l.LogId, "RedEnvelopeId", e.RedEnvelopeId, "Message", e.Message,
                    "Money", l.Money, "CreateTime", l.CreateTime, "Type", l.Type, "Status", l.Status, "AcceptStatus", acceptStatus(r.s, l)));
        }
        return State.list(all.size(), rows);
    }

    static Object mySent(Req r) {
        expire(r.s);
        User me = r.me();
        List<RedEnvelope> all = r.s.redEnvelopes.stream().filter(e -> e.UserId == me.UserId).collect(Collectors.toList());
        return State.list(all.size(), State.keyset(all, e -> e.RedEnvelopeId, r.lng("startId", 0), r.pageSize(15)).stream()
                .map(e -> envelopeRow(r.s, e)).collect(Collectors.toList()));
    }
}
