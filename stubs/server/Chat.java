// The backend stand-in for the app's HTTP backend: one-to-one and group chat, greetings, chat requests, message sync.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import server.Backend.Fail;
import server.Backend.Handler;
import server.Backend.Req;
import server.State.ChatLog;
import server.State.ChatRequest;
import server.State.RecordAudio;
import server.State.User;

final class Chat {
    /** ChatLog.Type values. */
    static final int TEXT = 1, PHOTO = 2, VOICE = 3, RECEIVED_REQUEST = 4, SENT_REQUEST = 5, HUG = 6, KISS = 7, REWARD = 8,
            RED_PACKET = 9, PLEASE_HUG = 10, PLEASE_KISS = 11, VIDEO = 12, PLEASE_VIDEO = 14, PLEASE_PHOTO = 15,
            PAID_VIDEO = 16, PAID_PHOTO = 17, HIDDEN = 18;
    /** RecordAudio.Type values. */
    static final int AUDIO_HUG = 1, AUDIO_KISS = 2, AUDIO_REWARD = 3, AUDIO_PLEASE_HUG = 4, AUDIO_PLEASE_KISS = 5;

    static void routes(Map<String, Handler> m) {
        m.put("/api/chat/get_lastest_chatlogs", Chat::sync);
        for (String kind : new String[]{"message", "picture", "picture_paid", "video", "video_paid", "voice"}) {
            m.put("/api/chat/send_" + kind, r -> send(r, kind, false));
            if (!kind.endsWith("_paid")) m.put("/api/chat/batch_send_" + kind, r -> send(r, kind, true));
        }
        m.put("/api/chat/send_reward", r -> reward(r, false));
        m.put("/api/chat/batch_send_reward", r -> reward(r, true));
        m.put("/api/chat/please_kiss", r -> please(r, PLEASE_KISS, false));
        m.put("/api/chat/please_hug", r -> please(r, PLEASE_HUG, false));
        m.put("/api/chat/batch_please_kiss", r -> please(r, PLEASE_KISS, true));
        m.put("/api/chat/batch_please_hug", r -> please(r, PLEASE_HUG, true));
        m.put("/api/chat/hi", r -> hi(r, false));
        m.put("/api/chat/hi_v2", r -> hi(r, true));
        m.put("/api/chat/hi_recommended", Chat::hiRecommended);
        m.put("/api/chat/agree_chat_request", Chat::agree);
        m.put("/api/chat/reject_chat_request", Chat::reject);
        m.put("/api/chat/list_received_chatrequestmerge", Chat::receivedRequests);
        m.put("/api/chat/list_sent_chatrequest", Chat::sentRequests);
        m.put("/api/chat/get_dialogue_topic", Chat::dialogueTopic);
        m.put("/api/chat/del_my_chatlog", Chat::deleteLog);
        m.put("/api/chat/list_recordaudio", r -> State.obj("result", audios(r.s, r.me())));
        m.put("/api/chat/post_recordaudio", Chat::postAudio);
        m.put("/api/chat/please_media", Chat::pleaseMedia);
        m.put("/api/chat/pay_media", Chat::payMedia);
    }

    // ---------------------------------------------------------------- sync

    /** New logs after startId (oldest first, one page) and edits of older ones since updatedTime. */
    static Object sync(Req r) {
        User me = r.me();
        PayChat.endSessions(r.s);
        long startId = Math.max(0, r.lng("startId", 0));
        long updatedTime = r.lng("updatedTime", 0);
        List<ChatLog> mine = r.s.logs.stream().filter(l -> r.s.visible(l, me.UserId)).collect(Collectors.toList());
        List<JsonObject> result = mine.stream().filter(l -> l.LogId > startId)
                .sorted(Comparator.comparingLong(l -> l.LogId)).limit(r.pageSize(20))
                .map(l -> r.s.logView(l, me.UserId)).collect(Collectors.toList());
        List<JsonObject> updated = mine.stream().filter(l -> l.LogId <= startId && l.UpdatedAt > updatedTime)
                .map(l -> r.s.logView(l, me.UserId)).collect(Collectors.toList());
        return State.obj("result", result, "lastId", startId, "updated", updated, "updatedTime", State.now());
    }

    // ---------------------------------------------------------------- rules

    /** Paid chat and hot-user rules for sending to a user. */
    static void mayChat(State s, User me, User to) {
        if (me == to) throw new Fail(400, "不能给自己发消息");
        boolean sellerOpen = to.PayChat != null && to.PayChat.IsOpen == 1;
        boolean iSell = me.PayChat != null && me.PayChat.IsOpen == 1;
        if (sellerOpen && !iSell && s.runningSession(me.UserId, to.UserId) == null && s.runningSession(to.UserId, me.UserId) == null) {
            throw new Fail(607, s.hadSession(me.UserId, to.UserId)
                    ? "你与" + to.UserNick + "的付费聊天时间已结束，续费后可继续聊天"
                    : to.UserNick + "开启了付费聊天，购买聊天时间后才能聊天");
        }
        if (to.FullHot == 1 && s.vip(me) == 0 && !s.follows(to, me)) throw new Fail(608, "对方是热门用户，开通VIP后才能聊天");
    }

    /** Recipients of a single (one id) or batch (comma list) send; unknown ids are dropped. */
    static List<User> recipients(Req r, String key, User me) {
        List<User> out = new ArrayList<>();
        for (int id : State.ids(r.opt(key, ""))) {
            User u = r.s.user(id);
            if (u != null && u != me && !out.contains(u)) out.add(u);
        }
        if (out.isEmpty()) throw new Fail(404, "请选择接收人");
        return out;
    }

    static String audio(State s, User u, int type) {
        for (RecordAudio a : s.audios) if (a.UserId == u.UserId && a.Type == type) return a.Url;
        return "";
    }

    static List<RecordAudio> audios(State s, User u) {
        return s.audios.stream().filter(a -> a.UserId == u.UserId).collect(Collectors.toList());
    }

    /** Runs one delivery per recipient; those refused are skipped, and if all are refused the first refusal answers. */
    interface Delivery {
        ChatLog to(User u);
    }

    /** What a send answers: LogId (an array with ToId for a batch), Pubtime, and the last log written. */
    static final class Sent {
        final Map<String, Object> out = new LinkedHashMap<>();
        ChatLog last;
    }

    static Sent deliver(List<User> to, boolean batch, Delivery d) {
        List<Long> ids = new ArrayList<>();
        List<Integer> toIds = new ArrayList<>();
        Sent sent = new Sent();
        Fail first = null;
        for (User u : to) {
            try {
                sent.last = d.to(u);
                ids.add(sent.last.LogId);
                toIds.add(u.UserId);
            } catch (Fail f) {
                if (!batch) throw f;
                if (first == null) first = f;
            }
        }
        if (sent.last == null) throw first;
        sent.out.put("LogId", batch ? ids : ids.get(0));
        if (batch) sent.out.put("ToId", toIds);
        sent.out.put("Pubtime", sent.last.Pubtime);
        return sent;
    }

    // ---------------------------------------------------------------- sending

    static Object send(Req r, String kind, boolean batch) throws Exception {
        User me = r.me();
        int type;
        int price = 0;
        JsonObject c = new JsonObject();
        switch (kind) {
            case "message":
                String text = r.opt("message", "");
                if (text.isEmpty()) throw new Fail(400, "消息不能为空");
                if (text.length() > 1000) throw new Fail(400, "消息太长了");
                c.addProperty("Text", text);
                type = TEXT;
                break;
            case "voice":
                c.addProperty("Url", need(r, "voiceFile", "请录制语音"));
                c.addProperty("Duration", r.num("duration", 0));
                type = VOICE;
                break;
            case "picture":
            case "picture_paid":
                String pic = need(r, "picFile", "请选择图片");
                int[] wh = State.imageSize(r.b.fileBytes(pic));
                c.addProperty("Url", pic);
                c.addProperty("Width", wh[0]);
                c.addProperty("Height", wh[1]);
                type = kind.endsWith("paid") ? PAID_PHOTO : PHOTO;
                break;
            default:
                c.addProperty("Audio", need(r, "videoFile", "请选择视频"));
                c.addProperty("Url", me.UserIcon);
                c.addProperty("Duration", r.num("duration", 0));
                type = kind.endsWith("paid") ? PAID_VIDEO : VIDEO;
        }
        if (kind.endsWith("paid")) {
            price = r.num("money");
            if (price <= 0) throw new Fail(400, "请设置查看价格");
            c.addProperty("Money", price);
        }
        if (!batch && r.num("to") == -1) {
            ChatLog l = r.s.addLog(me.UserId, -1, type, c);
            return State.obj("LogId", l.LogId, "Pubtime", l.Pubtime, "ReplyMoney", 0);
        }
        int finalType = type, finalPrice = price;
        Sent sent = deliver(recipients(r, "to", me), batch, u -> {
            mayChat(r.s, me, u);
            ChatLog l = r.s.addLog(me.UserId, u.UserId, finalType, c.deepCopy());
            l.Price = finalPrice;
            return l;
        });
        sent.out.put("ReplyMoney", 0);
        return sent.out;
    }

    static String need(Req r, String field, String message) throws Exception {
        String url = r.save(field);
        if (url == null) throw new Fail(400, message);
        return url;
    }

    /** The price of a hug or kiss: a coupon when one is left, else the app's price in coins. */
    static int giftPrice(State s, User me, int logType) {
        if (logType == HUG && me.HugCoupons > 0) {
            me.HugCoupons--;
            return 0;
        }
        if (logType == KISS && me.KissCoupons > 0) {
            me.KissCoupons--;
            return 0;
        }
        return logType == HUG ? s.appInt("HugPrice", 10) : s.appInt("KissPrice", 20);
    }

    /** A paid reward, hug or kiss from me to one user. */
    static ChatLog gift(State s, User me, User to, int logType, int money, String text) {
        int price = logType == REWARD ? money : giftPrice(s, me, logType);
        if (logType == REWARD && price <= 0) throw new Fail(400, "请选择打赏金额");
        int buyType = logType == REWARD ? State.BUY_REWARD : logType == HUG ? State.BUY_HUG : State.BUY_KISS;
        String what = logType == REWARD ? "打赏了" + price + "C币" : logType == HUG ? "送出一个抱抱" : "送出一个亲亲";
        if (price > 0) s.pay(me, to, price, buyType, "给" + to.UserNick + what, to.UserId);
        if (text == null || text.isEmpty()) text = logType == REWARD ? "打赏了你" + price + "C币" : logType == HUG ? "给你一个抱抱" : "亲了你一下";
        int audioType = logType == REWARD ? AUDIO_REWARD : logType == HUG ? AUDIO_HUG : AUDIO_KISS;
        return s.addLog(me.UserId, to.UserId, logType, State.obj("Text", text, "Money", price, "Audio", audio(s, me, audioType)));
    }

    static Object reward(Req r, boolean batch) {
        User me = r.me();
        int type = r.num("type", 1);
        int logType = type == 2 ? HUG : type == 3 ? KISS : REWARD;
        int money = r.num("money", 0);
        String text = r.opt("message", "");
        return giftReply(me, deliver(recipients(r, "targetId", me), batch, u -> gift(r.s, me, u, logType, money, text)));
    }

    private static Object giftReply(User me, Sent sent) {
        JsonObject c = sent.last.Content;
        sent.out.put("Money", me.Money);
        sent.out.put("Text", c.get("Text").getAsString());
        sent.out.put("ConsumeMoney", c.get("Money").getAsInt());
        sent.out.put("Audio", c.get("Audio").getAsString());
        return sent.out;
    }

    static Object please(Req r, int logType, boolean batch) {
        User me = r.me();
        String text = logType == PLEASE_KISS ? "想要你的亲亲" : "想要你的抱抱";
        String sound = audio(r.s, me, logType == PLEASE_KISS ? AUDIO_PLEASE_KISS : AUDIO_PLEASE_HUG);
        return giftReply(me, deliver(recipients(r, "to", me), batch,
                u -> r.s.addLog(me.UserId, u.UserId, logType, State.obj("Text", text, "Audio", sound, "Money", 0))));
    }

    // ---------------------------------------------------------------- greetings and chat requests

    /** A greeting (1), hug (2) or kiss (3) that opens a chat request; answers the keys hi and hi_v2 read. */
    static Map<String, Object> greet(State s, User me, User to, int type, String text) {
        if (me == to) throw new Fail(400, "不能给自己打招呼");
        ChatRequest q = new ChatRequest();
        q.RequestId = s.nextId();
        q.UserId = me.UserId;
        q.ToId = to.UserId;
        q.Type = type;
        q.CreateTime = q.UpdatedAt = State.now();
        Map<String, Object> out = new LinkedHashMap<>();
        if (type == 1) {
            String words = text == null || text.isEmpty() ? "你好" : text;
            q.Topic = words;
            q.Message = words;
            ChatLog sent = s.addLog(me.UserId, to.UserId, TEXT, State.obj("Text", words));
            sent.Only = me.UserId;
            ChatLog request = s.addLog(me.UserId, to.UserId, SENT_REQUEST,
                    State.obj("Text", "已向" + to.UserNick + "发送聊天请求", "RequsetText", words, "RequestType", 0));
            request.Only = me.UserId;
            ChatLog notice = s.addLog(me.UserId, to.UserId, RECEIVED_REQUEST,
                    State.obj("Text", me.UserNick + "向你打了个招呼：" + words, "RequsetText", words, "RequestType", 0));
            notice.Only = to.UserId;
            q.RequestLogId = request.LogId;
            out.put("ChatLog", s.logView(sent, me.UserId));
            out.put("RequestChatLog", s.logView(request, me.UserId));
        } else {
            ChatLog l = gift(s, me, to, type == 2 ? HUG : KISS, 0, null);
            q.Money = l.Content.get("Money").getAsInt();
            q.Message = l.Content.get("Text").getAsString();
            out.put("ChatLog", s.logView(l, me.UserId));
        }
        s.requests.add(q);
        // The system rows of the Messages tab: -2 "requests I received" for the receiver, -3 "requests I sent" for me.
        s.addLog(-2, to.UserId, RECEIVED_REQUEST, State.obj("Text", me.UserNick + (type == 1 ? "向你打了个招呼" : type == 2 ? "给你一个抱抱" : "亲了你一下"),
                "UserNick", me.UserNick));
        s.addLog(-3, me.UserId, SENT_REQUEST, State.obj("Text", "你向" + to.UserNick + "发送了聊天请求"));
        out.put("Money", me.Money);
        return out;
    }

    static Object hi(Req r, boolean v2) {
        User me = r.me(), to = r.user("to");
        int type = r.num("type", 1);
        if (type < 1 || type > 3) throw new Fail(400, "参数错误");
        Map<String, Object> out = greet(r.s, me, to, type, r.opt("text", ""));
        if (!v2) return State.obj("Money", me.Money);
        return out;
    }

    static Object hiRecommended(Req r) {
        User me = r.me();
        int n = 0;
        for (int id : State.ids(r.opt("toUserIds", ""))) {
            User u = r.s.user(id);
            if (u != null && u != me) {
                greet(r.s, me, u, 1, "你好");
                n++;
            }
        }
        return State.obj("count", n);
    }

    private static List<ChatRequest> pending(State s, int from, int to) {
        return s.requests.stream().filter(q -> q.UserId == from && q.ToId == to && q.Status == 0).collect(Collectors.toList());
    }

    /** Marks the requester's own request entries with a new RequestType, so their sync picks up the edit. */
    private static void answer(State s, List<ChatRequest> qs, int status, int requestType) {
        long now = State.now();
        for (ChatRequest q : qs) {
            q.Status = status;
            q.UpdatedAt = now;
            for (ChatLog l : s.logs) if (l.LogId == q.RequestLogId) {
                l.Content.addProperty("RequestType", requestType);
                l.UpdatedAt = now;
            }
        }
    }

    static Object agree(Req r) {
        User me = r.me(), from = r.user("to");
        List<ChatRequest> qs = pending(r.s, from.UserId, me.UserId);
        if (qs.isEmpty()) throw new Fail(404, "没有待处理的聊天请求");
        answer(r.s, qs, 1, 2);
        String text = "我已经同意了你的聊天请求，开始聊天吧";
        ChatLog l = r.s.addLog(me.UserId, from.UserId, TEXT, State.obj("Text", text));
        return State.obj("LogId", l.LogId, "Pubtime", l.Pubtime, "ReplyMoney", 0, "Content", text);
    }

    static Object reject(Req r) {
        User me = r.me(), from = r.user("toId");
        List<ChatRequest> qs = pending(r.s, from.UserId, me.UserId);
        if (qs.isEmpty()) throw new Fail(404, "没有待处理的聊天请求");
        answer(r.s, qs, 3, 1);
        return State.obj("Status", 3);
    }

    /** Requests to me, one row per sender. */
    static Object receivedRequests(Req r) {
        User me = r.me();
        Map<Integer, List<ChatRequest>> bySender = r.s.requests.stream()
                .filter(q -> q.ToId == me.UserId && !r.s.shielded(me.UserId, q.UserId))
                .collect(Collectors.groupingBy(q -> q.UserId, LinkedHashMap::new, Collectors.toList()));
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<Integer, List<ChatRequest>> e : bySender.entrySet()) {
            User u = r.s.user(e.getKey());
            if (u == null) continue;
            List<ChatRequest> qs = e.getValue();
            ChatRequest last = qs.stream().max(Comparator.comparingInt(q -> q.RequestId)).get();
            ChatRequest greeting = qs.stream().filter(q -> q.Type == 1).max(Comparator.comparingInt(q -> q.RequestId)).orElse(last);
            int status = qs.stream().anyMatch(q -> q.Status == 0) ? 0 : last.Status;
            rows.add(r.s.row(u, "RequestId", last.RequestId, "UpdatedAt", last.UpdatedAt, "Topic", greeting.Topic,
                    "Message", last.Message, "Type1", count(qs, 1), "Type2", count(qs, 2), "Type3", count(qs, 3),
                    "Money", qs.stream().mapToInt(q -> q.Money).sum(), "Status", status));
        }
        return State.list(rows.size(), State.keyset(rows, o -> o.get("RequestId").getAsLong(), r.lng("startId", 0), r.pageSize(20)));
    }

    private static long count(List<ChatRequest> qs, int type) {
        return qs.stream().filter(q -> q.Type == type).count();
    }

    static Object sentRequests(Req r) {
        User me = r.me();
        List<ChatRequest> all = r.s.requests.stream().filter(q -> q.UserId == me.UserId).collect(Collectors.toList());
        List<JsonObject> rows = new ArrayList<>();
        for (ChatRequest q : State.keyset(all, x -> x.RequestId, r.lng("startId", 0), r.pageSize(20))) {
            User u = r.s.user(q.ToId);
            if (u != null) rows.add(r.s.row(u, "RequestId", q.RequestId, "CreateTime", q.CreateTime, "Topic", q.Topic,
                    "Message", q.Message, "Type", q.Type, "Status", q.Status == 3 ? 2 : q.Status, "ToId", q.ToId));
        }
        return State.list(all.size(), rows);
    }

    static Object dialogueTopic(Req r) {
        User me = r.me(), other = r.user("oppositeId");
        ChatRequest q = r.s.requests.stream().filter(x -> x.Type == 1 && (x.UserId == me.UserId && x.ToId == other.UserId
                || x.UserId == other.UserId && x.ToId == me.UserId)).max(Comparator.comparingInt(x -> x.RequestId)).orElse(null);
        if (q != null) return State.obj("TopicId", 0, "UserId", q.UserId, "Title", q.Topic, "CreateTime", q.CreateTime);
        State.Topic t = r.s.latestTopic(other);
        if (t != null) return Topics.topicRow(r.s, t);
        return State.obj("TopicId", 0, "UserId", other.UserId, "Title", "", "CreateTime", 0);
    }

    static ChatLog visibleLog(Req r, User me) {
        long id = r.lng("logId", -1);
        for (ChatLog l : r.s.logs) if (l.LogId == id && r.s.visible(l, me.UserId)) return l;
        throw new Fail(404, "消息不存在");
    }

    static Object deleteLog(Req r) {
        User me = r.me();
        ChatLog l = visibleLog(r, me);
        l.HiddenFor.add(me.UserId);
        return State.obj("LogId", l.LogId);
    }

    /** Uploads the user's sound of a type, or deletes it when no file comes. */
    static Object postAudio(Req r) throws Exception {
        User me = r.me();
        int type = r.num("type");
        if (type < AUDIO_HUG || type > AUDIO_PLEASE_KISS) throw new Fail(400, "声音类型错误");
        r.s.audios.removeIf(a -> a.UserId == me.UserId && a.Type == type);
        String url = r.save("audioFile");
        if (url == null) return State.obj("AudioId", 0, "Type", type);
        RecordAudio a = new RecordAudio();
        a.AudioId = r.s.nextId();
        a.UserId = me.UserId;
        a.Type = type;
        a.Url = url;
        a.Duration = r.num("duration", 0);
        r.s.audios.add(a);
        return a;
    }

    static Object pleaseMedia(Req r) {
        User me = r.me(), to = r.user("to");
        if (me == to) throw new Fail(400, "不能向自己索要");
        int money = r.num("money", 0);
        if (money < 0) throw new Fail(400, "金额错误");
        if (money > me.Money) throw new Fail(600, "余额不足，请先充值");
        boolean video = r.num("type", 1) == 0;
        String text = r.opt("message", video ? "想看看你的视频" : "想看看你的照片");
        ChatLog l = r.s.addLog(me.UserId, to.UserId, video ? PLEASE_VIDEO : PLEASE_PHOTO, State.obj("Text", text, "Money", money));
        return State.obj("chatlog", r.s.logView(l, me.UserId));
    }

    static Object payMedia(Req r) {
        User me = r.me();
        ChatLog l = visibleLog(r, me);
        if (l.Price <= 0 || l.UserId == me.UserId) throw new Fail(400, "这条消息不需要付费");
        if (!l.PaidBy.contains(me.UserId)) {
            User seller = r.s.user(l.UserId);
            r.s.pay(me, seller, l.Price, State.BUY_MEDIA, "查看" + (seller == null ? "" : seller.UserNick) + "的付费" + (l.Type == PAID_VIDEO ? "视频" : "照片"), l.UserId);
            l.PaidBy.add(me.UserId);
        }
        return State.obj("chatlog", r.s.logView(l, me.UserId));
    }
}
